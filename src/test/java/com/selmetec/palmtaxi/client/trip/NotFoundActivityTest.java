/*
 * Drives the screen shown when no car is found for an order through its two exits. Searching again
 * cancels the old order, places a new one with the chosen class and search time, and opens the
 * trip screen on it. Going back cancels the order and returns to the map. placedOrder and with
 * build the order and its intent, and QueueActivityTest reuses both.
 */
package com.selmetec.palmtaxi.client.trip;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.map.MapActivity;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.OrderRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotFoundActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** An order the server is still searching a car for, created as the order screen does. */
    static Order placedOrder() throws Exception {
        Host.signIn("9031110005");
        OrderRequest request = new OrderRequest();
        request.src_address = "Красная пл., 1";
        request.src_lat = 55.7558;
        request.src_lng = 37.6173;
        request.dst_address = "Арбат, 10";
        request.dst_lat = 55.7494;
        request.dst_lng = 37.5918;
        return Host.palmTaxi().makeOrder(request).getData();
    }

    /**
     * The key is a literal here, not a constant, so the screen must read exactly
     * "ORDER_PARCELABLE_KEY" for these tests to pass.
     */
    static Intent with(Order order) {
        return new Intent().putExtra("ORDER_PARCELABLE_KEY", order);
    }

    @Test
    public void searchAgainReplacesTheOrderWithTheChosenClassAndTime() throws Exception {
        Order old = placedOrder();
        NotFoundActivity activity = Host.launch(NotFoundActivity.class, with(old));
        // With no order_time on the order, the defaults are the econom class and a visible
        // lifetymeLayout row. The second test shows that row hidden once order_time is set.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_ecomon)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lifetymeLayout).getVisibility());

        activity.findViewById(R.id.radio_comfort).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(15);
        // Progress 15 reads back as "15 мин", the format Utils.getStringFromMinutes gives, and
        // becomes order_search_time 15 on the new order.
        assertEquals("15 мин", Host.text(activity, R.id.seekbarValue));
        activity.findViewById(R.id.againButton).performClick();
        // Lets the cancel and new-order calls finish before the server state is read.
        Host.settleWhileBusy();

        assertEquals(Order.ORDER_STATUS_CANCELLED_BY_CLIENT, Host.palmTaxi().getOrder(old.order_id).getData().order_status);
        Intent trip = Host.nextStarted();
        assertEquals(TripActivity.class.getName(), trip.getComponent().getClassName());
        // The new order is fetched by the id the trip intent carries under "ORDER_KEY". It keeps
        // the old destination, and that same id is the one left in preferences.
        Order created = Host.palmTaxi().getOrder(trip.getLongExtra("ORDER_KEY", 0)).getData();
        assertEquals("comfort", created.order_comfort_class);
        assertEquals(15, created.order_search_time);
        assertEquals("Арбат, 10", created.order_dst_address);
        assertEquals(created.order_id, Order.loadIdFromPreferences(Host.app()));
    }

    @Test
    public void backCancelsTheOrderAndReturnsToTheMap() throws Exception {
        Order old = placedOrder();
        // This only changes the copy passed in the intent, not the order on the server; any set
        // order_time is enough to hide the search-time row.
        old.order_time = 1893456000L;
        NotFoundActivity activity = Host.launch(NotFoundActivity.class, with(old));
        assertEquals(View.GONE, activity.findViewById(R.id.lifetymeLayout).getVisibility());

        ViewGroup toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which is how Toolbar lays out its
        // navigation button, so back is pressed through the toolbar rather than the device key.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        Host.settleWhileBusy();

        assertEquals(Order.ORDER_STATUS_CANCELLED_BY_CLIENT, Host.palmTaxi().getOrder(old.order_id).getData().order_status);
        assertEquals(MapActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // A stored id of 0 means the order id was cleared from preferences on the way back.
        assertEquals(0L, Order.loadIdFromPreferences(Host.app()));
        assertTrue(activity.isFinishing());
    }
}
