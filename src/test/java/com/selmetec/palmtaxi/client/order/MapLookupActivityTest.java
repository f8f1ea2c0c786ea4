/*
 * Tests MapLookupActivity, where a point is chosen by tapping the map. The first test goes from
 * FinishPointActivity's map tap area to the lookup and back. It checks that a tapped point is
 * geocoded, that it enables Done, and that it reaches the next Order's destination. The second
 * test routes AsyncTasks through a paused executor to decide when each geocoding task runs, and
 * checks that Done waits for the lookup of the last tapped centre. Each lookup sees whatever
 * Host.Geo.lines holds when it runs, so the lines are set just before.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.favorites.FavoriteActivity;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geo.class)
public class MapLookupActivityTest {

    /**
     * Filled by the callback passed to getExtendedMapAsync; it can be read only after the settle
     * that follows.
     */
    private GoogleMap map;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void pointPickedOnTheMapBecomesTheDestination() throws Exception {
        FinishPointActivity finish = FinishPointActivityTest.open();
        Host.deviceAt(55.7558, 37.6173);
        ((ViewGroup) finish.findViewById(R.id.map_view).getParent()).getChildAt(1).performClick(); // the map's tap area
        // The request is kept so the lookup's result can be delivered back to the finish screen.
        Intent request = shadowOf(finish).getNextStartedActivityForResult().intent;

        // With no lines, the start point resolves to no address, and Done must stay disabled.
        Host.Geo.lines = new String[0];
        MapLookupActivity lookup = Host.launch(MapLookupActivity.class, request);
        ((MapView) lookup.findViewById(R.id.mapView)).getExtendedMapAsync(m -> map = m);
        Host.settle(100);
        // The camera is expected to open on the position given to deviceAt.
        assertEquals(55.7558, map.getCameraPosition().target.latitude, 1e-5);
        assertFalse(lookup.findViewById(R.id.doneButton).isEnabled());

        // The tapped point gets two lines. The first becomes the lookup's address text and the
        // order's destination address. The second becomes the finish screen's label.
        Host.Geo.lines = new String[]{"Кутузовский пр., 2/1", "Дорогомилово"};
        map.clickMap(new LatLng(55.7517, 37.566));
        Host.settleUntil(lookup.findViewById(R.id.doneButton)::isEnabled);
        assertEquals("Кутузовский пр., 2/1", Host.text(lookup, R.id.addressTextView));
        lookup.findViewById(R.id.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lookup).getResultCode());

        // receiveResult hands the lookup's result intent to FinishPointActivity as the answer to
        // the captured request.
        shadowOf(finish).receiveResult(request, Activity.RESULT_OK, shadowOf(lookup).getResultIntent());
        assertEquals("Дорогомилово", Host.text(finish, R.id.addressTextView));
        Order order = Host.nextStarted().getParcelableExtra("ORDER_PARCELABLE_KEY");
        assertEquals("Кутузовский пр., 2/1", order.order_dst_address);
        // The longitude is the tapped coordinate itself, not one looked up from the address.
        assertEquals(37.566, order.order_dst_lng, 1e-5);
    }

    /** Two pans in a row: the lookups run one by one, and only that of the last centre may enable Done. */
    @Test
    public void doneWaitsForTheLookupOfTheLastCentre() throws Exception {
        // Every AsyncTask now waits in this executor until runNext or runAll is called, so the
        // test controls the order in which lookups finish.
        PausedExecutorService lookups = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(lookups);
        Host.deviceAt(55.7558, 37.6173);
        // An empty intent: the screen is expected to open without a request from
        // FinishPointActivity.
        MapLookupActivity lookup = Host.launch(MapLookupActivity.class, new Intent());
        ((MapView) lookup.findViewById(R.id.mapView)).getExtendedMapAsync(m -> map = m);
        Host.settle(100);
        // Two taps queue two more lookups after the one for the start point, three in all.
        map.clickMap(new LatLng(55.7517, 37.566));
        map.clickMap(new LatLng(55.7539, 37.6208));

        // The start point's and the first tap's lookups run with these lines. The centre has
        // already moved to the second tap, so neither answer may enable Done.
        Host.Geo.lines = new String[]{"Кутузовский пр., 2/1", "Дорогомилово"};
        lookups.runNext(); // the start point's
        lookups.runNext(); // the first pan's
        Host.settle(100);
        assertFalse(lookup.findViewById(R.id.doneButton).isEnabled());

        // Only the last lookup remains, and it runs with these lines. Its first line and the
        // second tap's coordinates are what the result must carry.
        Host.Geo.lines = new String[]{"Красная пл., 1", "Китай-город"};
        lookups.runAll();
        Host.settleUntil(lookup.findViewById(R.id.doneButton)::isEnabled);
        lookup.findViewById(R.id.doneButton).performClick();
        Intent result = shadowOf(lookup).getResultIntent();
        assertEquals("Красная пл., 1", FavoriteActivity.getAddressFromIntent(result));
        // The tight tolerance expects the tapped coordinate back without float rounding.
        assertEquals(37.6208, FavoriteActivity.getLocationFromIntent(result).longitude, 1e-9);
    }
}
