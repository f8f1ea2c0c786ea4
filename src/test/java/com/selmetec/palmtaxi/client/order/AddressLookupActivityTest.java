/*
 * Robolectric test of choosing the pickup through the lookup screen, from the map to the order.
 * MapActivity starts with the device at a fixed point and Host.Geo installed as a shadow, whose
 * static lines array is set before the start. Its address row opens AddressLookupActivity for a
 * result. A suggestion picked from the autocomplete list is fed back to the map with
 * receiveResult, and the order button must then carry the resolved pickup into the Order it
 * starts.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.map.MapActivity;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geo.class)
public class AddressLookupActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the class; the test then signs in on its own.
        Host.server();
    }

    @Test
    public void typedTextGivesPlacesAndThePickedOneBecomesThePickup() throws Exception {
        Host.signIn("9031110002");
        Host.deviceAt(55.7558, 37.6173);
        Host.Geo.lines = new String[]{"Красная пл., 1"};
        ActivityController<MapActivity> controller = Host.start(MapActivity.class, null);
        MapActivity map = controller.get();
        // The map must have filled its address from the device position before the click, and the
        // queue of started activities is cleared so the next one read is the lookup the click
        // starts.
        Host.settleUntil(() -> !Host.text(map, R.id.addressTextView).isEmpty());
        shadowOf(Host.app()).clearNextStartedActivities();

        map.findViewById(R.id.address_relativeLayout).performClick();
        // The same request intent is kept so receiveResult below routes the answer back to the
        // call that asked for it.
        Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
        AddressLookupActivity lookup = Host.launchShown(AddressLookupActivity.class, request);
        AutoCompleteTextView field = lookup.findViewById(R.id.autocompleteTextView);
        // The field opens with the map's current address, which is the single line put in
        // Host.Geo.lines.
        assertEquals("Красная пл., 1", field.getText().toString());

        field.setText("вокзал");
        Host.settleUntil(field::isPopupShowing);
        // "вокзал" is expected to give three suggestions, and index 2 is the one whose name comes
        // back in the result.
        assertEquals(3, field.getAdapter().getCount());
        field.setListSelection(2);
        field.performCompletion();
        Host.settle(200);
        Intent result = shadowOf(lookup).getResultIntent();
        assertEquals("Киевский вокзал", AddressLookupActivity.getNameFromIntent(result));

        // The map turns the picked place into a full postal address, which differs from the
        // suggestion's name; the order takes that full string.
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, result);
        Host.settle(1000);
        assertEquals("пл. Киевского Вокзала, 1, Москва, 121059",
                Host.text(map, R.id.addressTextView));
        map.findViewById(R.id.orderButton).performClick();
        Order order = Host.nextStarted().getParcelableExtra("ORDER_PARCELABLE_KEY");
        assertEquals("пл. Киевского Вокзала, 1, Москва, 121059", order.order_src_address);
        // Checked to 1e-5 because the Order holds its coordinates as floats.
        assertEquals(55.7433, order.order_src_lat, 1e-5);
        controller.pause();
    }
}
