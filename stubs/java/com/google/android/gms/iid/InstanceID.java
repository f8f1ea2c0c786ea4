// Stand-in for the push service's instance id: a random push token per install, kept in SharedPreferences "iid".
package com.google.android.gms.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("iid", Context.MODE_PRIVATE);
    }

    /** The service knows the app it serves, as the device's push service does. */
    public static InstanceID getInstance() {
        return new InstanceID(ActivityThread.currentApplication());
    }

    /** One token per install, also when several threads ask for the first one at once. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        synchronized (InstanceID.class) {
            String token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("token", token).apply();
            }
            return token;
        }
    }
}
