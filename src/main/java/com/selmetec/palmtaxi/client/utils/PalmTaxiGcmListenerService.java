package com.selmetec.palmtaxi.client.utils;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.selmetec.palmtaxi.client.Manifest;
import com.selmetec.palmtaxi.client.activities.BaseActivity;

import java.util.HashMap;

/**
 * Passes each push to the resumed screen: a broadcast "INTENT_GCM" carrying the payload's type,
 * message and data as a HashMap under "INTENT_DATA_KEY", sent to holders of C2D_MESSAGE only.
 */
public class PalmTaxiGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        HashMap<String, String> payload = new HashMap<>();
        payload.put(BaseActivity.PAYLOAD_TYPE_KEY, data.getString(BaseActivity.PAYLOAD_TYPE_KEY));
        payload.put(BaseActivity.PAYLOAD_MESSAGE_KEY, data.getString(BaseActivity.PAYLOAD_MESSAGE_KEY));
        payload.put(BaseActivity.PAYLOAD_DATA_KEY, data.getString(BaseActivity.PAYLOAD_DATA_KEY));

        Intent intent = new Intent("INTENT_GCM");
        intent.putExtra("INTENT_DATA_KEY", payload);
        sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
    }
}
