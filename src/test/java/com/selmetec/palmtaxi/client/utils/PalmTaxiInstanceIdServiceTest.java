/*
 * Checks that a refreshed push token is stored only for a signed-in client. The service is started
 * by its intent before and after sign-in. The "push_token" entry in the default preferences must
 * stay null at first, then match the current InstanceID token.
 */
package com.selmetec.palmtaxi.client.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.selmetec.palmtaxi.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PalmTaxiInstanceIdServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Starts the service as the device's push service does when the token changes (the manifest's action). */
    private static void refresh() {
        // create() followed by startCommand(0, 1) runs the service's start handling as a system
        // start would.
        Robolectric.buildService(PalmTaxiInstanceIdService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
    }

    @Test
    public void refreshedTokenIsSentOnlyOnceSignedIn() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Host.app());
        refresh();
        assertNull(preferences.getString("push_token", null));

        Host.signIn("9031110009");
        refresh();
        String token = InstanceID.getInstance().getToken("", "");
        // The stored token is polled with settleUntil, so it may be written after the service
        // returns.
        Host.settleUntil(() -> token.equals(preferences.getString("push_token", null)));
    }
}
