/*
 * Checks where the splash screen routes on start. With no signed-in client it opens the sign-in
 * screen, and for a signed-in client with an order id in preferences it opens the trip screen on
 * that id. Both tests read the destination from the next started intent.
 */
package com.selmetec.palmtaxi.client.splash;

import android.content.Intent;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.auth.AuthActivity;
import com.selmetec.palmtaxi.client.trip.TripActivity;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /**
     * Launches with no intent, lets it run for Host.settle(1000), and returns the next started
     * intent; callers read its component class.
     */
    private Intent route() throws Exception {
        Host.launch(SplashActivity.class, null);
        Host.settle(1000);
        return Host.nextStarted();
    }

    @Test
    public void newInstallGoesToSignIn() throws Exception {
        assertEquals(AuthActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void signedInClientWithStoredOrderGoesToTripAndTakesTheServerBonus() throws Exception {
        Host.signIn("9001234567");
        long done = Host.ride("Арбат, 1", 55.7494, 37.5918);
        Host.server().advance(done, "accept");
        Host.server().advance(done, "finish", "1000");
        // 42 is saved after the ride and the extra must carry exactly 42, so the trip screen gets
        // the stored id, not the ride's own id.
        Order.saveIdToPreferences(Host.app(), 42L);

        Intent intent = route();

        assertEquals(TripActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(42L, intent.getLongExtra(Order.ORDER_KEY, 0));
        // The finished ride's sum of 1000 must come back from the server as "50 бонусов" after the
        // splash start has run.
        Host.settleUntil(() -> "50 бонусов".equals(Host.palmTaxi().getBonusInfo()));
    }
}
