/*
 * Tests write or read the client record PalmTaxi keeps as Base64 JSON under "settings", then build
 * a fresh PalmTaxi to see what it restores or clears. Other tests watch the OkHttp log while
 * signing in and check how 401 replies restart the app. They also cover how a failed status, an
 * unreachable server and bare codes become messages, and what logout removes.
 */
package com.selmetec.palmtaxi.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import ru.quasavia.sdk.CardFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's rules: the stored token, its clearing, the auth-error listener, error codes and logout. */
@RunWith(RobolectricTestRunner.class)
public class PalmTaxiRulesTest {

    private static final double LAT = 55.7558, LNG = 37.6173;
    /**
     * Gives each signIn a new number. The first call yields "9035560001", which getClientPhone
     * later reports as "79035560001".
     */
    private static int phones;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static String signIn() throws Exception {
        String phone = String.format("903556%04d", ++phones);
        Host.signIn(phone);
        return phone;
    }

    private static SharedPreferences preferences() {
        // This is the file named after the package, not the default preferences, and it holds the
        // "settings" entry.
        return Host.app().getSharedPreferences(Host.app().getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void tokenIsSavedAndRestoredByANewPalmTaxi() throws Exception {
        String phone = signIn();
        // The card is added after the first sign-in, and the restored instance must still show it
        // after the phone signs in again.
        Host.palmTaxi().addCard(CardFactory.create("5555555555554444", "1230", "123").cardCryptogram("pk"), "IVAN PETROV");
        Host.signIn(phone);
        Host.palmTaxi().addBonuses(Host.app(), 150);

        // Built only from stored data, it must match the live instance's phone, promo, bonus and
        // card. Its token must also still be accepted by the server.
        PalmTaxi restored = new PalmTaxi(9, Host.app());

        assertEquals("7" + phone, restored.getClientPhone());
        assertEquals(Host.palmTaxi().getPromo(), restored.getPromo());
        assertTrue(restored.isPromoUsed());
        assertEquals("150 бонусов", restored.getBonusInfo());
        assertEquals("555555******4444", restored.getCardInfo());
        assertEquals("IVAN PETROV", restored.getCardHolder());
        assertTrue(restored.checkAvailability(LAT, LNG).isSuccess());
    }

    @Test
    public void tokenOfAClientWithoutPromoCodeIsKept() throws Exception {
        // What saveClientToken writes for a null promo code: JSONObject.put drops the key "e".
        preferences().edit().putString("settings", Base64.encodeToString(
                "{\"a\":\"token\",\"b\":\"1\",\"c\":\"79035560000\",\"d\":\"null\",\"f\":0}".getBytes(), Base64.DEFAULT)).commit();

        PalmTaxi restored = new PalmTaxi(9, Host.app());

        assertTrue(restored.isAuthorised());
        assertNull(restored.getPromo());
    }

    @Test
    public void loggedRequestLinesLeaveOutPhoneAndCode() throws Exception {
        StringBuilder logs = new StringBuilder();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logs.append(record.getMessage()).append('\n'); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // Off the device, OkHttp's default logger writes to java.util.logging.
        Logger logger = Logger.getLogger(OkHttpClient.class.getName());
        // The handler is removed in finally so later tests stop feeding OkHttp lines into this
        // buffer.
        logger.addHandler(handler);
        String phone;
        try {
            phone = signIn();
        } finally {
            logger.removeHandler(handler);
        }

        // The confirm request must appear, proving lines were logged, while the phone and "code="
        // must not; the whole log is the failure message.
        assertTrue(logs.toString(), logs.indexOf("auth/confirm") >= 0);
        assertEquals(-1, logs.indexOf(phone));
        assertEquals(-1, logs.indexOf("code="));
    }

    @Test
    public void corruptedSettingsAreCleared() throws Exception {
        // Three bad values: text that is not Base64, JSON with only a token, and JSON with empty
        // strings. Each must leave the client signed out and "settings" rewritten to "".
        for (String stored : new String[]{"not base64!",
                Base64.encodeToString("{\"a\":\"token\"}".getBytes(), Base64.DEFAULT),
                Base64.encodeToString("{\"a\":\"\",\"b\":\"1\",\"c\":\"\",\"d\":\"null\",\"e\":\"\",\"f\":0}".getBytes(), Base64.DEFAULT)}) {
            preferences().edit().putString("settings", stored).commit();

            assertFalse(new PalmTaxi(9, Host.app()).isAuthorised());
            assertEquals("", preferences().getString("settings", null));
        }
    }

    @Test
    public void unauthorisedReplyRestartsTheAppOnce() throws Exception {
        // 401 is expected here, so no client is signed in at this point. The first 401 starts
        // SplashActivity, and a second one starts nothing.
        PalmTaxiResponse response = Host.palmTaxi().getCars(LAT, LNG, 1000, Car.CAR_STATUS_BOTH);
        Host.settle(100);

        assertEquals(401, response.getStatus());
        assertEquals(SplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        Host.palmTaxi().getCars(LAT, LNG, 1000, Car.CAR_STATUS_BOTH);
        Host.settle(100);
        assertNull(Host.nextStarted());
    }

    @Test
    public void failedStatusCarriesTheServerDetailAndKeepsTheClient() throws Exception {
        String phone = signIn();
        PalmTaxi taxi = Host.palmTaxi();
        ClientPhone other = ClientPhone.validateAndCreate("+79035569999", "RU");
        taxi.authClientByPhone(other);

        // A wrong code gives a reply that is neither success nor error and carries the server's
        // message, and the client signed in before stays signed in.
        PalmTaxiResponse<ClientToken> response = taxi.confirmClientAuth(Host.app(), other, "wrong");

        assertFalse(response.isSuccess());
        assertFalse(response.isError());
        assertEquals("Неверный код подтверждения", response.getDetail(Host.app().getResources()));
        assertEquals("7" + phone, taxi.getClientPhone());
    }

    @Test
    public void unreachableServerGivesTheNetworkError() throws Exception {
        String server = System.getProperty("palmtaxi.server");
        // Binding port 0 on loopback picks a free port, and closing it at once leaves nothing
        // listening there. Connecting is then refused, giving ERROR_HTTP_CODE_NETWORK.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty("palmtaxi.server", "http://127.0.0.1:" + socket.getLocalPort());
        try {
            PalmTaxiResponse response = new PalmTaxi(9, Host.app()).checkAvailability(LAT, LNG);

            assertEquals(PalmTaxiResponse.ERROR_HTTP_CODE_NETWORK, response.getStatus());
            assertEquals(Host.app().getString(R.string.palmtaxi_error_network), response.getDetail(Host.app().getResources()));
        } finally {
            // Restores the address even when an assertion fails, since later tests read the same
            // system property.
            System.setProperty("palmtaxi.server", server);
        }
    }

    @Test
    public void errorCodesWithoutDetailGetTheirMessages() {
        Resources resources = Host.app().getResources();
        // Pairs of code and expected message: -1, -4 and -5 share the format message, and 302
        // falls to the unknown message; 200 gives an empty detail.
        int[][] cases = {{-1, R.string.palmtaxi_error_format}, {-2, R.string.palmtaxi_error_timeout},
                {-4, R.string.palmtaxi_error_format}, {-5, R.string.palmtaxi_error_format},
                {404, R.string.palmtaxi_error_wrong_request}, {502, R.string.palmtaxi_error_server_error},
                {302, R.string.palmtaxi_error_unknown}};
        for (int[] c : cases) {
            assertEquals(resources.getString(c[1]), new PalmTaxiResponse<Void>(c[0], c[0]).getDetail(resources));
        }
        assertEquals("", new PalmTaxiResponse<Void>(200, 200).getDetail(resources));
    }

    @Test
    public void logoutForgetsTheClient() throws Exception {
        signIn();
        PalmTaxi taxi = Host.palmTaxi();

        // logout clears both the live instance and the stored settings. A fresh PalmTaxi is signed
        // out too, and the old one now gets 401.
        taxi.logout(Host.app());

        assertFalse(taxi.isAuthorised());
        assertEquals("", preferences().getString("settings", null));
        assertFalse(new PalmTaxi(9, Host.app()).isAuthorised());
        assertEquals(401, taxi.getCars(LAT, LNG, 1000, Car.CAR_STATUS_BOTH).getStatus());
    }
}
