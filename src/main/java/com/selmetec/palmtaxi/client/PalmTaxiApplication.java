/*
 * Creates one service client, one location manager and one sound manager when the process starts;
 * BaseActivity reads them through the getters, so all activities share the same instances. It also
 * keeps an address set by callers, which starts as empty text. When the service reports an
 * authentication error, it logs out, restarts the UI at the splash screen in a fresh task, and
 * sets the error listener again two seconds later.
 */
package com.selmetec.palmtaxi.client;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.selmetec.palmtaxi.client.splash.SplashActivity;
import com.selmetec.palmtaxi.client.utils.LocationManager;
import com.selmetec.palmtaxi.client.utils.SoundManager;
import com.selmetec.palmtaxi.sdk.PalmTaxi;

public class PalmTaxiApplication extends MultiDexApplication {
    private PalmTaxi palmTaxi;
    private LocationManager locationManager;
    private SoundManager soundManager;
    private String currentAddress;

    @Override
    public void onCreate() {
        super.onCreate();

        this.palmTaxi = new PalmTaxi(9, this);
        this.locationManager = new LocationManager(this);
        this.soundManager = new SoundManager(this);
        this.currentAddress = "";
        // The listener is attached only once the service client exists, since it calls logout on
        // that client.
        this.setErrorListener();

    }

    public PalmTaxi getService() {
        return palmTaxi;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void setCurrentAddress(String address) {
        this.currentAddress = address;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    private void setErrorListener(){
        this.palmTaxi.setAuthErrorListener(new PalmTaxi.AuthErrorListener() {
            @Override
            public void onAuthError() {
                palmTaxi.logout(PalmTaxiApplication.this);

                // The restart is posted to the main looper, so it runs on the main thread whatever
                // thread the callback arrives on.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PalmTaxiApplication.this, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // NEW_TASK is required because this is an Application context rather than
                        // an activity; together with CLEAR_TASK it discards the old back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                // The listener is set again only after 2000 ms, not at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setErrorListener();
                    }
                }, 2000);
            }
        });
    }
}
