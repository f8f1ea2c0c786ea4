/*
 * Exercises the trip screen against the server from Host.server(). Each test moves an order
 * through its statuses with server.advance and waits on the toolbar caption for the screen to
 * follow. Setup signs in, places an order, opens TripActivity on its id and waits for the lookup
 * caption, so every test starts from a screen searching for a car. Tests cover the path to rating,
 * a booked order, a refused cancel, the lookup timeout that queues the order, cancels from both
 * sides, push overlays and the dp-to-px rule.
 */
package com.selmetec.palmtaxi.client.trip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.map.MapActivity;
import com.selmetec.palmtaxi.client.utils.PalmTaxiGcmListenerService;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.OrderRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

    private static StandInServer server;
    /**
     * trip and id are set by orderAndOpenTrip before every test, and some tests replace them with
     * a second order.
     */
    private TripActivity trip;
    private long id;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    /** An order made through the SDK, and the trip screen opened on it as OrderWorkflowActivity does, showing the lookup. */
    @Before
    public void orderAndOpenTrip() throws Exception {
        Host.signIn("9005550101");
        OrderRequest request = new OrderRequest();
        request.src_lat = 55.7616;
        request.src_lng = 37.6094;
        request.src_address = "Тверская улица, 7";
        request.dst_lat = 55.7520;
        request.dst_lng = 37.5925;
        request.dst_address = "улица Арбат, 25";
        id = Host.palmTaxi().makeOrder(request).getData().order_id;
        trip = Host.launch(TripActivity.class, new Intent().putExtra(Order.ORDER_KEY, id));
        Host.settleUntil(() -> caption(R.string.caption_taxi_lookup));
    }

    private boolean caption(int res) {
        // String.valueOf turns a null title into "null", so a missing title simply fails to match
        // and settleUntil keeps waiting.
        return trip.getString(res).equals(String.valueOf(((Toolbar) trip.findViewById(R.id.toolbar)).getTitle()));
    }

    @Test
    public void followsServerFromLookupToFinishAndSendsRating() throws Exception {
        // o is the order record advance returns. The rating is later read from this same object,
        // so the test relies on it being the record the server keeps updating.
        JsonObject o = server.advance(id, "accept");
        Host.settleUntil(() -> caption(R.string.caption_taxi_waiting));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.driverBubble).getVisibility());
        // Only the first word of driver_name is shown; a name "A B" would show as "A".
        assertEquals(o.get("driver_name").getAsString().split(" ")[0], Host.text(trip, R.id.driverNameTextView));

        server.advance(id, "wait");
        Host.settleUntil(() -> caption(R.string.caption_taxi_ready));
        server.advance(id, "trip");
        Host.settleUntil(() -> caption(R.string.caption_pending));
        server.advance(id, "finish", "420");
        Host.settleUntil(() -> caption(R.string.caption_finish));
        // A sum of 420 gives 21 bonuses. The other tests pair a sum of 1000 with 50, and both
        // pairs are 5% of the sum.
        assertEquals("21 бонусов", Host.text(trip, R.id.bonusInfoTextView));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.finishButton).getVisibility());

        ((RatingBar) trip.findViewById(R.id.ratingBar)).setRating(4);
        // The 4 stars set on the bar are sent on finish; the test then waits until "stars" appears
        // on the server's record.
        trip.findViewById(R.id.finishButton).performClick();
        Host.settleUntil(() -> o.has("stars"));
        assertEquals(4, o.get("stars").getAsInt());
        assertEquals(MapActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // The finished trip leaves no stored order id.
        assertEquals(0, Order.loadIdFromPreferences(trip));
    }

    @Test
    public void bookedOrderPastItsTimeIsFollowedOnToTheTrip() throws Exception {
        OrderRequest request = new OrderRequest();
        request.src_lat = 55.7616;
        request.src_lng = 37.6094;
        request.src_address = "Тверская улица, 7";
        // The order is booked 60 s in the past with no destination, and accept and wait are sent
        // before any settling. The screen must still reach the ready caption and then follow on to
        // the trip.
        request.time = System.currentTimeMillis() / 1000 - 60;
        id = Host.palmTaxi().makeOrder(request).getData().order_id;
        trip = Host.launch(TripActivity.class, new Intent().putExtra(Order.ORDER_KEY, id));
        server.advance(id, "accept");
        server.advance(id, "wait");
        Host.settleUntil(() -> caption(R.string.caption_taxi_ready));

        server.advance(id, "trip");
        Host.settleUntil(() -> caption(R.string.caption_pending));
    }

    @Test
    public void refusedCancelKeepsTheTrip() throws Exception {
        server.advance(id, "accept");
        Host.settleUntil(() -> trip.findViewById(R.id.driverBubble).getVisibility() == View.VISIBLE);
        // The order is closed on the server before the client taps cancel, so the cancel is
        // refused. The screen shows "Заказ уже закрыт", stays open, and then picks up the finish
        // state.
        server.advance(id, "finish");

        trip.findViewById(R.id.cancelButton).performClick();
        Host.settleUntil(() -> Host.screen(trip).contains("Заказ уже закрыт"));
        assertFalse(trip.isFinishing());
        Host.settleUntil(() -> caption(R.string.caption_finish));
    }

    @Test
    public void unansweredLookupPutsTheOrderInTheQueue() throws Exception {
        // Advances the main looper clock by 118 seconds with no server reply. That is enough for
        // the lookup to give up and reopen the trip screen on the same order, now FREE and flagged
        // QUEUE_AUTO_KEY.
        shadowOf(Looper.getMainLooper()).idleFor(118, TimeUnit.SECONDS);
        Host.settleUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Intent queued = Host.nextStarted();
        assertEquals(Order.ORDER_STATUS_FREE, Host.palmTaxi().getOrder(id).getData().order_status);
        assertEquals(TripActivity.class.getName(), queued.getComponent().getClassName());
        assertTrue(queued.getBooleanExtra(OrderWorkflowActivity.QUEUE_AUTO_KEY, false));
    }

    @Test
    public void cancelByClientOrByDriverReturnsToMap() throws Exception {
        server.advance(id, "accept");
        Host.settleUntil(() -> trip.findViewById(R.id.driverBubble).getVisibility() == View.VISIBLE);
        trip.findViewById(R.id.cancelButton).performClick();
        Host.settleUntil(trip::isFinishing);
        assertEquals(Order.ORDER_STATUS_CANCELLED_BY_CLIENT, Host.palmTaxi().getOrder(id).getData().order_status);
        assertEquals(MapActivity.class.getName(), Host.nextStarted().getComponent().getClassName());

        // Runs the setup again by hand for a fresh order and trip screen, this time cancelled from
        // the server side.
        orderAndOpenTrip();
        server.advance(id, "cancel");
        Host.settleUntil(trip::isFinishing);
        assertEquals(MapActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void pushShowsOverlayButNotTheAcceptedOneThatTripShowsItself() throws Exception {
        ViewGroup content = (ViewGroup) ((ViewGroup) trip.findViewById(android.R.id.content)).getChildAt(0);
        // Counts the children of the layout root, so an added overlay shows as one more child.
        int views = content.getChildCount();
        PalmTaxiGcmListenerService service = Robolectric.setupService(PalmTaxiGcmListenerService.class);
        Bundle push = new Bundle();
        push.putString("type", "6");
        service.onMessageReceived("sender", push);
        // A type "6" push gets 200 ms to be handled and must add no view while this trip screen is
        // open.
        Host.settle(200);
        assertEquals(views, content.getChildCount());

        push.putString("type", "9");
        service.onMessageReceived("sender", push);
        // A type "9" push adds exactly one view after the existing ones, with the caption
        // "Опоздание".
        Host.settleUntil(() -> content.getChildCount() == views + 1);
        TextView caption = (TextView) content.getChildAt(views).findViewById(R.id.captionTextView);
        assertEquals("Опоздание", caption.getText().toString());
    }

    @Test
    public void routeLineWidthFollowsTheDensityBucketNotThePanelsDpi() {
        // xdpi is set to 1.5 × densityDpi so a conversion based on the panel's dpi would differ.
        // dpToPx(14) must still equal round(14 × density), for example 21 px at a density of 1.5.
        trip.getResources().getDisplayMetrics().xdpi = trip.getResources().getDisplayMetrics().densityDpi * 1.5f;
        assertEquals(Math.round(14 * trip.getResources().getDisplayMetrics().density), trip.dpToPx(14));
    }
}
