/*
 * Robolectric tests for refining a destination on AccurateAddressActivity, which the refine icon
 * on FinishPointActivity opens through a for-result request. pickTheatre clicks the address field,
 * takes the lookup request the screen started, and hands it a result holding a name and a location
 * added by AddressLookupActivity.putLocationToIntent. The first test follows the whole path back
 * to the order that the finish screen starts. The second delivers the lookup result before the map
 * is fetched and checks that the camera still moves there once the map is ready.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccurateAddressActivityTest {

    private GoogleMap map;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void refinedAddressBecomesTheDestination() throws Exception {
        // The finish screen comes from the helper in FinishPointActivityTest.
        FinishPointActivity finish = FinishPointActivityTest.open();
        finish.findViewById(R.id.accurateImageView).performClick();
        // The same request intent is kept so that the result can later be handed back to the
        // finish screen with it.
        Intent request = shadowOf(finish).getNextStartedActivityForResult().intent;
        AccurateAddressActivity activity = Host.launch(AccurateAddressActivity.class, request);
        ((MapView) activity.findViewById(R.id.mapView)).getExtendedMapAsync(m -> map = m);
        Host.settle(100);
        assertEquals("Куда", Host.text(activity, R.id.headerTextView));

        // Going back with no address chosen keeps the screen open and shows a prompt in the
        // snackbar.
        activity.findViewById(R.id.backButton).performClick();
        Host.settle(100);
        assertFalse(activity.isFinishing());
        assertEquals("Укажите адрес", Host.text(activity, R.id.snackbar_text));

        pickTheatre(activity);
        assertEquals("Театральный пр., 2", Host.text(activity, R.id.addressTextView));
        // The camera's longitude matches the picked point, 37.6213.
        assertEquals(37.6213, map.getCameraPosition().target.longitude, 1e-9);

        EditText detail = activity.findViewById(R.id.d1EditText);
        detail.setText("у главного входа");
        detail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing Done on the detail field sets RESULT_OK on the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        shadowOf(finish).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Order order = Host.nextStarted().getParcelableExtra("ORDER_PARCELABLE_KEY");
        // The destination joins the picked address and the detail with ", уточнение: ".
        assertEquals("Театральный пр., 2, уточнение: у главного входа", order.order_dst_address);
        // The latitude is the one that putLocationToIntent stored, 55.7587.
        assertEquals(55.7587, order.order_dst_lat, 1e-5);
    }

    /** The screen re-created while the lookup was open: the lookup's result comes before the map. */
    @Test
    public void addressPickedBeforeTheMapIsReadyIsShownOnceItIs() throws Exception {
        FinishPointActivity finish = FinishPointActivityTest.open();
        finish.findViewById(R.id.accurateImageView).performClick();
        Intent request = shadowOf(finish).getNextStartedActivityForResult().intent;
        // The activity is built with create and start only and nothing is settled yet, so the
        // lookup result arrives before the map has been delivered.
        AccurateAddressActivity activity = Robolectric.buildActivity(AccurateAddressActivity.class, request).create().start().get();
        ((MapView) activity.findViewById(R.id.mapView)).getExtendedMapAsync(m -> map = m);
        pickTheatre(activity);
        // Settling after the pick lets the map arrive, and its camera must then sit on the picked
        // point.
        Host.settle(100);
        assertEquals(37.6213, map.getCameraPosition().target.longitude, 1e-9);
    }

    /** Taps the address and picks Театральный пр., 2 on the lookup screen. */
    private static void pickTheatre(AccurateAddressActivity activity) {
        activity.findViewById(R.id.addressTextView).performClick();
        // The lookup intent is taken from the for-result queue so that receiveResult can be
        // matched to it.
        Intent lookup = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putExtra("RESULT_KEY_NAME", "Театральный пр., 2");
        // The location is written with the lookup screen's own helper, so it is in the form the
        // screen reads back.
        AddressLookupActivity.putLocationToIntent(picked, new LatLng(55.7587, 37.6213));
        shadowOf(activity).receiveResult(lookup, Activity.RESULT_OK, picked);
    }
}
