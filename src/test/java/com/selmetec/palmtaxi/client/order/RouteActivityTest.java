/*
 * Tests RouteActivity, which offers alternative routes for an order and returns the one picked.
 * order() signs in and builds the intent under "INTENT_ORDER_KEY" with a fixed destination and the
 * economy class. open() launches the screen, captures the map through getExtendedMapAsync, and
 * waits for background work. One test taps a route label and checks that Done returns its summary
 * and that the shown price is the server's estimate for that route. The others check that Done
 * does nothing before routes arrive, and that a refused price leaves the message empty and shows
 * the reason.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.Polyline;
import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Order;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    /**
     * Set by the map callback in open(); the test that builds the activity itself never sets it.
     */
    private GoogleMap map;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Signed in; the intent with an order from that pickup to Шереметьево. */
    private static Intent order(float srcLat, float srcLng) throws Exception {
        Host.signIn("9031110004");
        Order order = new Order();
        order.order_src_lat = srcLat;
        order.order_src_lng = srcLng;
        order.order_dst_lat = 55.9726f;
        order.order_dst_lng = 37.4146f;
        order.order_comfort_class = "econom";
        return new Intent().putExtra("INTENT_ORDER_KEY", order);
    }

    private RouteActivity open(float srcLat, float srcLng) throws Exception {
        RouteActivity activity = Host.launch(RouteActivity.class, order(srcLat, srcLng));
        ((MapView) activity.findViewById(R.id.mapView)).getExtendedMapAsync(m -> map = m);
        Host.settleWhileBusy();
        return activity;
    }

    @Test
    public void tappedRouteIsPricedAndReturned() throws Exception {
        RouteActivity activity = open(55.7558f, 37.6173f);
        List<Marker> labels = new ArrayList<>();
        HashSet<Polyline> routes = new HashSet<>();
        // Markers carrying data are route labels, and the data is the route's Polyline; the rest
        // carry none.
        for (Marker marker : map.getMarkers()) {
            if (marker.getData() != null) {
                labels.add(marker);
                routes.add(marker.<Polyline>getData());
            }
        }
        // There are five markers and three distinct routes; the set counts a route once however
        // many labels point at it.
        assertEquals(5, map.getMarkers().size());
        assertEquals(3, routes.size());

        // The price before any route is picked, kept to prove that picking changes it.
        String straight = Host.text(activity, R.id.messageTextView);
        map.clickMarker(labels.get(0));
        Host.settleWhileBusy();
        // Tapping a label must neither add nor remove markers.
        assertEquals(5, map.getMarkers().size());

        activity.findViewById(R.id.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String summary = RouteActivity.getRouteFromIntent(shadowOf(activity).getResultIntent());
        // The summary has the form "Объезд слева, N.N км", with one digit after the point.
        assertTrue(summary, summary.matches("Объезд слева, \\d+\\.\\d км"));
        // The same estimate is asked for directly, with the summary as the route argument; the
        // screen must show that price.
        Order price = Host.palmTaxi().estimateOrder(55.7558f, 37.6173f, 55.9726f, 37.4146f, "econom", summary, null).getData();
        assertEquals(activity.getPriceString(price.order_sum), Host.text(activity, R.id.messageTextView));
        assertNotEquals(straight, Host.text(activity, R.id.messageTextView));
    }

    @Test
    public void doneBeforeTheRoutesArriveIsIgnored() throws Exception {
        // Built without settling, so no route has arrived when Done is pressed.
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, order(55.7558f, 37.6173f)).create().start().get();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true); // as Host.start does
        activity.findViewById(R.id.doneButton).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void priceRefusedByTheServerIsShown() throws Exception {
        RouteActivity activity = open(59.9386f, 30.3141f);
        // On refusal the message stays empty and the server's reason appears in the Snackbar.
        assertEquals("", Host.text(activity, R.id.messageTextView));
        assertEquals("Район не обслуживается", Host.text(activity, R.id.snackbar_text));
    }
}
