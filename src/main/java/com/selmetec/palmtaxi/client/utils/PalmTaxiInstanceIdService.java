package com.selmetec.palmtaxi.client.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.selmetec.palmtaxi.client.PalmTaxiApplication;
import com.selmetec.palmtaxi.sdk.PalmTaxi;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;

/**
 * Sends the push token to the server when it is refreshed and when the map screen asks for it.
 */
public class PalmTaxiInstanceIdService extends InstanceIDListenerService {

    /**
     * Preferences key of the token the server last accepted.
     */
    private static final String PUSH_TOKEN_KEY = "push_token";

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    public void onTokenRefresh() {
        PalmTaxi palmTaxi = ((PalmTaxiApplication) getApplication()).getService();
        // setPushToken needs a signed-in client; the map screen sends the token after sign-in.
        if (palmTaxi.isAuthorised()) {
            sendRegistrationToServer(palmTaxi, PreferenceManager.getDefaultSharedPreferences(this));
        }
    }

    /**
     * Needs a signed-in client. Gets the token and sends it on a new thread, and remembers it under
     * PUSH_TOKEN_KEY once the server accepts it.
     */
    public static void sendRegistrationToServer(final PalmTaxi palmTaxi, final SharedPreferences preferences) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = InstanceID.getInstance().getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    PalmTaxiResponse response = palmTaxi.setPushToken(token);
                    if (response.isSuccess()) {
                        preferences.edit().putString(PUSH_TOKEN_KEY, token).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
