package com.selmetec.palmtaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetec.palmtaxi.client.PalmTaxiApplication;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.ClientPhone;
import com.selmetec.palmtaxi.sdk.OrderRequest;
import com.selmetec.palmtaxi.sdk.PalmTaxi;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

    /** Orders a ride from Красная площадь to the place through the SDK; the new order's id. */
    public static long ride(String address, double lat, double lng) {
        OrderRequest request = new OrderRequest();
        request.src_address = "Красная площадь";
        request.src_lat = 55.7539;
        request.src_lng = 37.6208;
        request.dst_address = address;
        request.dst_lat = lat;
        request.dst_lng = lng;
        return palmTaxi().makeOrder(request).getData().order_id;
    }

    /** Runs the main looper for that much looper time (about a fifth of it in real time); a server's answer needs settleUntil. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until done holds, fifteen seconds at most, and asserts that it does: the app's requests run
     * on background threads, which a slow machine may take a while over. Looper time goes on with real time, so the
     * app's timers keep pace with its requests. Settles at least once (a click's debounce is re-armed by a runnable).
     */
    public static void settleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i == 0 || i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** Runs the main looper while the screen shows its progress dialog, that is until its request has been answered. */
    public static void settleWhileBusy() throws Exception {
        settleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text of the view with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the tab of a tabbed screen (favourites, tariffs) and waits for its list to load. */
    public static ListView tab(Activity activity, int position) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        settle(100);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position)
                .getView().findViewById(R.id.listView);
        settleUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The texts the screen shows (snackbars included), joined by spaces. */
    public static String screen(Activity activity) {
        return ShadowView.innerText(activity.getWindow().getDecorView());
    }

    /** Position of the first row of the list whose drawn texts contain text, or -1. */
    public static int row(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (ShadowView.innerText(list.getAdapter().getView(i, null, list)).contains(text))
                return i;
        return -1;
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        return start(type, intent).get();
    }

    /** launch, keeping the controller (to pause, resume or focus the activity). */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) throws Exception {
        // ButterKnife's click debouncer is static and turned on again by a post that an earlier test may have dropped.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // So is the snackbar queue: a snackbar of an earlier test would hold back every later one.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager", null);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle(500);
        return controller;
    }

    /** launch, and the window manager's part too: the window is shown and focused (drop-down lists need it). */
    public static <T extends Activity> T launchShown(Class<T> type, Intent intent) throws Exception {
        T activity = start(type, intent).windowFocusChanged(true).get();
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        settle(500);
        return activity;
    }

    /** The device stands at lat,lng (GPS fix) and the user has granted fine location. */
    public static void deviceAt(double lat, double lng) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Geocoder for @Config(shadows = Host.Geo.class): every point gets the address lines in {@link #lines}. */
    @Implements(Geocoder.class)
    public static class Geo {
        public static String[] lines = {};
        /** The latitude of the point last looked up. */
        public static volatile double lastLat;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            lastLat = lat;
            List<Address> found = new ArrayList<>();
            Address address = new Address(new Locale("ru"));
            for (int i = 0; i < lines.length; i++)
                address.setAddressLine(i, lines[i]);
            if (lines.length > 0)
                found.add(address);
            return found;
        }
    }

    /** POSTs a url-encoded form as a browser would and returns the page answered (3-D Secure pages). */
    public static String post(String url, String form) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
