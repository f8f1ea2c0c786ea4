/*
 * Tests OrderDetailActivity, which prices an order and places it. open() launches it with an Order
 * as FinishPointActivity hands it over, with both addresses set and the pickup supplied by the
 * caller. One test changes the class, adds a comment through CommentActivity's result, presses Go,
 * and reads the placed order back from the server. Another starts from an empty Order and fills
 * both addresses through lookup results. A third uses a pickup the server refuses to price. An
 * enabled Go button is taken throughout as the sign that a price has arrived.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.trip.TripActivity;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** The screen opened with the order as FinishPointActivity hands it over. */
    private OrderDetailActivity open(float fromLat, float fromLng) throws Exception {
        // The same client is signed in on every call.
        Host.signIn("9005550202");
        Order order = new Order();
        order.order_src_lat = fromLat;
        order.order_src_lng = fromLng;
        order.order_src_address = "Тверская улица, 7";
        order.order_dst_lat = 55.7520f;
        order.order_dst_lng = 37.5925f;
        order.order_dst_address = "улица Арбат, 25";
        return Host.launch(OrderDetailActivity.class, new Intent().putExtra(Order.ORDER_PARCELABLE_KEY, order));
    }

    @Test
    public void pricesTakesClassAndCommentAndOrdersTheTrip() throws Exception {
        final OrderDetailActivity detail = open(55.7616f, 37.6094f);
        final TextView money = (TextView) detail.findViewById(R.id.moneyTextView);
        Host.settleUntil(() -> detail.findViewById(R.id.goButton).isEnabled());
        // The economy price is kept so the wait below can tell when the comfort price replaces it.
        final String econom = money.getText().toString();

        detail.findViewById(R.id.radio_comfort).performClick();
        // Go alone could already be enabled from the earlier estimate; the text must also have
        // changed.
        Host.settleUntil(() -> detail.findViewById(R.id.goButton).isEnabled() && !econom.equals(money.getText().toString()));

        detail.findViewById(R.id.commentLayout).performClick();
        // The comment screen's intent is read from the started queue and reused as the request
        // when the result is fed back.
        Intent comment = Host.nextStarted();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        shadowOf(detail).receiveResult(comment, Activity.RESULT_OK,
                new Intent().putExtra(CommentActivity.RESULT_KEY_COMMENT, "У второго подъезда"));
        Host.settleUntil(() -> detail.findViewById(R.id.goButton).isEnabled());

        detail.findViewById(R.id.goButton).performClick();
        // The trip screen is looked for only after background work has drained.
        Host.settleWhileBusy();
        Intent trip = Host.nextStarted();
        assertEquals(TripActivity.class.getName(), trip.getComponent().getClassName());
        long id = trip.getLongExtra(Order.ORDER_KEY, 0);
        // The order id passed to TripActivity must also be stored in preferences.
        assertEquals(id, Order.loadIdFromPreferences(detail));
        // The order is fetched from the server by id, so the checks below are on what was stored,
        // not on screen state.
        Order made = Host.palmTaxi().getOrder(id).getData();
        assertEquals("comfort", made.order_comfort_class);
        // The test never picks a payment way, so cash is expected by default.
        assertEquals("cash", made.order_payway);
        assertEquals("У второго подъезда", made.order_comment);
        assertEquals("улица Арбат, 25", made.order_dst_address);
        // The shown price must equal the stored sum, formatted by the screen's own getPriceString.
        assertEquals(detail.getPriceString(made.order_sum), money.getText().toString());
    }

    /** An order that came without addresses: both are picked on the lookup screen. */
    @Test
    public void addressesPickedForAnOrderWithoutThemArePriced() throws Exception {
        Host.signIn("9005550202");
        OrderDetailActivity detail = Host.launch(OrderDetailActivity.class,
                new Intent().putExtra(Order.ORDER_PARCELABLE_KEY, new Order()));
        pick(detail, R.id.address_from_row, "Тверская улица, 7", 55.7616, 37.6094);
        pick(detail, R.id.address_to_row, "улица Арбат, 25", 55.7520, 37.5925);
        Host.settleUntil(() -> detail.findViewById(R.id.goButton).isEnabled());
        assertEquals("Тверская улица, 7", Host.text(detail, R.id.addressFromTextView));
        assertEquals("улица Арбат, 25", Host.text(detail, R.id.addressToTextView));
    }

    /** Taps the address row and picks that place on the lookup screen. */
    private static void pick(OrderDetailActivity detail, int row, String address, double lat, double lng) {
        detail.findViewById(row).performClick();
        // Each call reads the request its own click started, so the from and to picks don't mix.
        Intent lookup = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The result carries the address under "RESULT_KEY_ADDRESS" and the location through
        // AddressLookupActivity.putLocationToIntent, in the form the lookup screen returns.
        Intent picked = new Intent().putExtra("RESULT_KEY_ADDRESS", address);
        AddressLookupActivity.putLocationToIntent(picked, new LatLng(lat, lng));
        shadowOf(detail).receiveResult(lookup, Activity.RESULT_OK, picked);
    }

    @Test
    public void refusedEstimateShowsServerReasonAndKeepsOrderButtonOff() throws Exception {
        // The server is expected to refuse to price this pickup, with the message asserted below.
        final OrderDetailActivity detail = open(59.9343f, 30.3351f);
        // The refusal appears as a Snackbar; the wait ends once its text view exists.
        Host.settleUntil(() -> detail.findViewById(R.id.snackbar_text) != null);
        assertEquals("Район не обслуживается", Host.text(detail, R.id.snackbar_text));
        assertFalse(detail.findViewById(R.id.goButton).isEnabled());
    }
}
