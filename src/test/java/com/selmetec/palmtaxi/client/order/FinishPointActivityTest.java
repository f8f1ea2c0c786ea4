/*
 * Tests the destination screen. open() builds the Order that the map would pass, with the pickup
 * set and the device at the same point, and launches FinishPointActivity. The test opens the
 * autocomplete, picks the single suggestion for "шереметьево", and expects the place name on
 * screen. It also expects OrderDetailActivity to start with the destination filled and the pickup
 * unchanged. open() is static and package-visible so MapLookupActivityTest can reuse it.
 */
package com.selmetec.palmtaxi.client.order;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FinishPointActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The screen as the map opens it, with the pickup in the order and the device there. */
    static FinishPointActivity open() throws Exception {
        // open() signs in by itself, so callers only need the server started.
        Host.signIn("9031110003");
        Host.deviceAt(55.7558, 37.6173);
        Order order = new Order();
        order.order_src_address = "Красная пл., 1";
        // The float literals match Order's float coordinate fields.
        order.order_src_lat = 55.7558f;
        order.order_src_lng = 37.6173f;
        return Host.launchShown(FinishPointActivity.class, new Intent().putExtra("ORDER_PARCELABLE_KEY", order));
    }

    @Test
    public void typedDestinationFillsTheOrder() throws Exception {
        FinishPointActivity activity = open();
        activity.findViewById(R.id.addressLayout).performClick();
        Host.settle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.autocompleteLayout).getVisibility());

        AutoCompleteTextView field = activity.findViewById(R.id.autocompleteTextView);
        field.setText("шереметьево");
        Host.settleUntil(field::isPopupShowing);
        // Only one suggestion is expected, so index 0 is that one.
        assertEquals(1, field.getAdapter().getCount());
        field.setListSelection(0);
        field.performCompletion();

        // The label shows the suggestion's name, while the order gets a postal address resolved
        // for it; the two are expected to differ.
        assertEquals("Аэропорт Шереметьево", Host.text(activity, R.id.addressTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubbleLayout).getVisibility());
        // There is no settle after performCompletion, so the detail screen is expected to be
        // started by then.
        Intent started = Host.nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        Order order = started.getParcelableExtra("ORDER_PARCELABLE_KEY");
        assertEquals("Химки, Московская область, 141400", order.order_dst_address);
        assertEquals(55.9726, order.order_dst_lat, 1e-5);
        // The pickup from open() must pass through unchanged.
        assertEquals("Красная пл., 1", order.order_src_address);
    }
}
