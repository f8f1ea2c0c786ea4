package com.selmetec.palmtaxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selmetec.palmtaxi.client.PalmTaxiApplication;
import com.selmetec.palmtaxi.sdk.ClientPhone;
import com.selmetec.palmtaxi.sdk.PalmTaxi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' side of the host: the server stand-in, the app's PalmTaxi, sign-in and the looper. */
public final class Host {

    private static StandInServer server;

    /** Starts the server stand-in once and points the settings at it; call from @BeforeClass. */
    public static synchronized StandInServer server() throws java.io.IOException {
        if (server == null) {
            server = StandInServer.start(0);
            server.pointSettingsHere();
        }
        return server;
    }

    public static PalmTaxiApplication app() {
        return (PalmTaxiApplication) RuntimeEnvironment.getApplication();
    }

    public static PalmTaxi palmTaxi() {
        return app().getService();
    }

    /** Signs in through the SDK with the code the stand-in "sent" by SMS; phone is ten digits. */
    public static void signIn(String phone) throws Exception {
        ClientPhone clientPhone = ClientPhone.validateAndCreate("+7" + phone, "RU");
        assertTrue(palmTaxi().authClientByPhone(clientPhone).isSuccess());
        assertTrue(palmTaxi().confirmClientAuth(app(), clientPhone, server().lastCode("+7" + phone)).isSuccess());
    }

    /** Runs the main looper while background work of the app completes. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(500);
        return activity;
    }
}
