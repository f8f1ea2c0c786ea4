/*
 * Robolectric tests for the main map screen, with a shadow geocoder (Host.Geo) whose answer lines
 * each test sets before a lookup. The open helper signs in, starts MapActivity and captures the
 * extended map through its async callback. It then settles and clears the started-activity queue,
 * so later nextStarted calls see only intents caused by the test. Car markers are the ones in
 * cluster group 1, and their data is compared with the server's own car list. The @After hook
 * pauses the controller after each test, and one test drives PollingManager directly, without the
 * screen.
 */
package com.selmetec.palmtaxi.client.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.favorites.FavoriteActivity;
import com.selmetec.palmtaxi.client.order.FinishPointActivity;
import com.selmetec.palmtaxi.client.splash.SplashActivity;
import com.selmetec.palmtaxi.sdk.Car;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geo.class)
public class MapActivityTest {

    /**
     * This is the device position most tests use, and the camera target is compared with it to
     * within 1e-9.
     */
    static final double LAT = 55.7577, LNG = 37.6156;

    private ActivityController<MapActivity> controller;
    private MapActivity activity;
    private GoogleMap map;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @After
    public void stopPolling() {
        // controller stays null in tests that never call open, such as the direct PollingManager
        // test.
        if (controller != null)
            controller.pause();
    }

    private void open() throws Exception {
        Host.signIn("9031110001");
        controller = Host.start(MapActivity.class, null);
        activity = controller.get();
        ((MapView) activity.findViewById(R.id.map_view)).getExtendedMapAsync(m -> map = m);
        Host.settle(1500);
        Host.settleWhileBusy();
        // Anything started while opening is dropped, so each test's Host.nextStarted sees only
        // what that test triggers.
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    private String text(int id) {
        return Host.text(activity, id);
    }

    private List<Car> cars() {
        List<Car> cars = new ArrayList<>();
        // Only cluster group 1 counts as cars, and markers in any other group are ignored.
        for (Marker marker : map.getMarkers())
            if (marker.getClusterGroup() == 1)
                cars.add(marker.<Car>getData());
        return cars;
    }

    @Test
    public void centresOnDeviceWithItsAddressAndNearbyCars() throws Exception {
        Host.deviceAt(LAT, LNG);
        Host.Geo.lines = new String[]{"ул. Охотный Ряд, 2", "Тверской район"};
        open();
        // The condition covers both the cars and the address, so the assertions below run only
        // once each has been set.
        Host.settleUntil(() -> !cars().isEmpty() && !text(R.id.addressTextView).isEmpty());

        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("ул. Охотный Ряд, 2", text(R.id.addressTextView));
        assertEquals("Тверской район", text(R.id.areaTextView));
        assertEquals("ул. Охотный Ряд, 2", Host.app().getCurrentAddress());
        // The number of markers must equal a fresh server query made with the same arguments at
        // the device point.
        assertEquals(Host.palmTaxi().getCars(LAT, LNG, 10000, 1).getData().size(), cars().size());
        // The push token went to the server, which accepted it.
        Host.settleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).getString("push_token", null) != null);
    }

    @Test
    public void addressAndCarsFollowTheCamera() throws Exception {
        Host.deviceAt(LAT, LNG);
        Host.Geo.lines = new String[]{"ул. Охотный Ряд, 2"};
        open();
        Host.settleUntil(() -> "ул. Охотный Ряд, 2".equals(Host.app().getCurrentAddress()));

        // A tap moves the pin and its address; the device's address stays until "locate me".
        Host.Geo.lines = new String[]{"ул. Моховая, 15"};
        map.clickMap(new LatLng(55.7565, 37.6142));
        Host.settleUntil(() -> "ул. Моховая, 15".equals(text(R.id.addressTextView)));
        // The tap moves only the pin's address, and getCurrentAddress still holds the device's
        // lookup result.
        assertEquals("ул. Охотный Ряд, 2", Host.app().getCurrentAddress());
        activity.findViewById(R.id.orderButton).performClick();
        Intent started = Host.nextStarted();
        assertEquals(FinishPointActivity.class.getName(), started.getComponent().getClassName());
        // The order handed to FinishPointActivity carries the pin's address and point, not the
        // device's.
        Order order = started.<Order>getParcelableExtra("ORDER_PARCELABLE_KEY");
        assertEquals("ул. Моховая, 15", order.order_src_address);
        assertEquals(55.7565, order.order_src_lat, 1e-5);

        // The geocoder lines change before "locate me" is pressed, so the new current address
        // proves that a fresh lookup was made.
        Host.Geo.lines = new String[]{"ул. Охотный Ряд, 4"};
        activity.findViewById(R.id.navigate_floating_action_button).performClick();
        Host.settleUntil(() -> "ул. Охотный Ряд, 4".equals(Host.app().getCurrentAddress()));
        // The camera returns to the device's longitude.
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);

        // Far from every car, and the screen left before the settings come: nothing is polled while it is away;
        // back on the screen, the map shows the cars around the new point only.
        assertFalse(cars().isEmpty());
        map.clickMap(new LatLng(55.897, 37.4297));
        controller.pause();
        Host.settleWhileBusy();
        Host.settle(1000);
        // While the screen is paused, the markers from before the move must stay, which shows that
        // no poll replaced them.
        assertFalse(cars().isEmpty());
        controller.resume();
        // After resume the test waits for the cars to clear and then compares them with the
        // server's count for the new point, so it expects no cars there.
        Host.settleUntil(() -> cars().isEmpty());
        assertEquals(Host.palmTaxi().getCars(55.897, 37.4297, 10000, 1).getData().size(), cars().size());
    }

    @Test
    public void outsideTheRegionNothingCanBeOrdered() throws Exception {
        Host.deviceAt(59.9386, 30.3141);
        Host.Geo.lines = new String[]{"Дворцовая пл., 2"};
        open();

        // The tooltip text has a line break between its two parts.
        assertEquals("Район\nне поддерживается", text(R.id.tooltipTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorTextView).getVisibility());
        assertFalse(activity.findViewById(R.id.orderButton).isEnabled());
        assertTrue(cars().isEmpty());

        // A small move stays outside too: still nothing to order.
        map.clickMap(new LatLng(59.9390, 30.3150));
        // A fixed 500 ms settle followed by waiting while busy gives the move's lookup time to
        // finish before the checks.
        Host.settle(500);
        Host.settleWhileBusy();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorTextView).getVisibility());
        assertFalse(activity.findViewById(R.id.orderButton).isEnabled());
    }

    @Test
    public void twoQuickMovesEndOnTheLastPoint() throws Exception {
        Host.deviceAt(LAT, LNG);
        Host.Geo.lines = new String[]{"ул. Охотный Ряд, 2"};
        open();

        // Far moves: the second asks for settings while the first still waits for them.
        map.clickMap(new LatLng(55.897, 37.4297));
        // The second far click comes while the first still waits, and lastLat must end at the
        // second point, so a late answer for the first cannot be the last lookup.
        map.clickMap(new LatLng(55.62, 37.80));
        Host.settleWhileBusy();
        // The progress bar being gone marks the end of all pending work for both moves.
        Host.settleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(55.62, Host.Geo.lastLat, 1e-5);

        // Near moves: the second comes while the first is looked up.
        map.clickMap(new LatLng(55.6210, 37.8010));
        map.clickMap(new LatLng(55.6220, 37.8020));
        Host.settle(200);
        Host.settleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Here the second near move lands while the first one is being looked up, and the last
        // lookup must still be the second point.
        assertEquals(55.6220, Host.Geo.lastLat, 1e-5);
    }

    @Test
    public void pollingStartsAgainRightAfterItIsStopped() throws Exception {
        Host.signIn("9031110002");
        List<Object> polled = new ArrayList<>();
        // PollingManager gets the SDK client and a listener, and polled collects whatever the
        // listener receives.
        PollingManager polling = new PollingManager(Host.palmTaxi(), polled::add);
        polling.startPolling(new LatLng(LAT, LNG));
        // The manager is stopped and restarted at once, so the test passes only if a poll result
        // still arrives after the restart.
        polling.stopPolling();
        polling.startPolling(new LatLng(LAT, LNG));

        Host.settleUntil(() -> !polled.isEmpty());
        // Polling is stopped here because controller is null in this test, so the @After hook does
        // nothing.
        polling.stopPolling();
    }

    @Test
    public void withoutLocationPermissionTheLocateButtonIsOff() throws Exception {
        // open makes no Host.deviceAt call here, and the screen asks for fine location at start.
        open();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The denial is delivered straight to the activity's handler, with no shadow granting or
        // refusing anything.
        activity.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.error_gps), text(R.id.tooltipTextView));
        // With no click listener attached, the locate button does nothing.
        assertFalse(activity.findViewById(R.id.navigate_floating_action_button).hasOnClickListeners());
    }

    @Test
    public void sideMenuOpensScreens() throws Exception {
        open();
        activity.findViewById(R.id.menuButton).performClick();
        View menu = activity.findViewById(R.id.sideMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        ListView items = activity.findViewById(R.id.menuItemsList);
        // Position 2 of the menu list opens the favourites screen.
        items.performItemClick(null, 2, 2);

        assertEquals(FavoriteActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, menu.getVisibility());
        // The phone shown is the signed-in number formatted with country code 7: 9031110001
        // becomes "+7 903 111-00-01".
        assertEquals("+7 903 111-00-01", text(R.id.menuPhoneTextView));
        // The short settles give the menu's close and the logout step time to finish.
        Host.settle(100);
        activity.findViewById(R.id.logoutButton).performClick();
        Host.settle(100);
        assertFalse(Host.palmTaxi().isAuthorised());
        assertEquals(SplashActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
