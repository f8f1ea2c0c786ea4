/*
 * Shows the splash screen briefly, then routes the user by login state and the saved order id:
 * unauthorised users go to AuthActivity, authorised users go to TripActivity when the saved id is
 * positive and to MapActivity otherwise. For authorised users it also starts a background balance
 * refresh before leaving.
 */
package com.selmetec.palmtaxi.client.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.auth.AuthActivity;
import com.selmetec.palmtaxi.client.map.MapActivity;
import com.selmetec.palmtaxi.client.trip.TripActivity;
import com.selmetec.palmtaxi.sdk.Order;

public final class SplashActivity extends BaseActivity implements Runnable {

    private static final long DELAY = 700;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting this Runnable on the window's root view runs the routing on the UI thread after
        // DELAY milliseconds.
        getWindow().getDecorView().getRootView().postDelayed(this, DELAY);
    }

    @Override
    public void run() {
        long orderId = Order.loadIdFromPreferences(this);
        // Example: an authorised user with saved id 0 goes to MapActivity, while an unauthorised
        // user goes to AuthActivity whatever the id.
        Intent intent = new Intent(this, palmTaxi.isAuthorised() ? orderId > 0 ? TripActivity.class : MapActivity.class : AuthActivity.class);
        // The id extra is added whenever it is positive, even when the target is AuthActivity.
        if (orderId > 0)
            intent.putExtra("ORDER_KEY", orderId);
        if (palmTaxi.isAuthorised())
            new AsyncTask<Object, Object, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    try {
                        // Uses the application context because this activity finishes right after
                        // the task starts; any exception is only printed.
                        palmTaxi.updateBalance(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        startActivity(intent);
        finish();
    }
}
