package com.selmetec.palmtaxi.start;

import android.Manifest;

import com.selmetec.palmtaxi.client.PalmTaxiApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: grants the manifest's install-time permissions, as a device
 * does at install, before the app starts.
 */
public class HostApplication extends PalmTaxiApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                com.selmetec.palmtaxi.client.Manifest.permission.C2D_MESSAGE);
        super.onCreate();
    }
}
