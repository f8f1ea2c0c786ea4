package com.selmetec.palmtaxi.client.favorites;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.order.AddressLookupActivity;
import com.selmetec.palmtaxi.sdk.Favorite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditFavoriteActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void homeGetsAnAddressAndIsSaved() throws Exception {
        Host.signIn("9031110006");
        // A new client's first favourite is the home, as the later Дом check confirms.
        Favorite home = Host.palmTaxi().getFavorites().getData().get(0);
        home.address = "Не добавлено"; // as the «Мои» tab hands it on
        EditFavoriteActivity activity = Host.launch(EditFavoriteActivity.class,
                new Intent().putExtra("INTENT_FAVORITE_KEY", home));
        ((EditText) activity.findViewById(R.id.buildEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settle(100);
        // Done on the building field with no address shows a snackbar and starts nothing.
        assertEquals("Укажите адрес", Host.text(activity, R.id.snackbar_text));
        assertNull(Host.nextStarted());

        activity.findViewById(R.id.addressTextView).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddressLookupActivity.class.getName(), request.getComponent().getClassName());
        Intent picked = new Intent().putExtra("RESULT_KEY_NAME", "ул. Тверская, 7, корп. 2");
        AddressLookupActivity.putLocationToIntent(picked, new LatLng(55.7603, 37.6094));
        // The lookup's answer is fed back by hand: the name «ул. Тверская, 7, корп. 2» comes back
        // split into street «ул. Тверская, 7» and building «2».
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked);
        assertEquals("ул. Тверская, 7", Host.text(activity, R.id.addressTextView));
        assertEquals("2", Host.text(activity, R.id.buildEditText));

        ((EditText) activity.findViewById(R.id.partEditText)).setText("3");
        ((EditText) activity.findViewById(R.id.partEditText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the porch field closes the screen and starts SaveFavoriteActivity with the
        // joined address.
        assertTrue(activity.isFinishing());
        SaveFavoriteActivity save = Host.launch(SaveFavoriteActivity.class, Host.nextStarted());
        assertEquals("ул. Тверская, 7, корп. 2, подъезд 3", Host.text(save, R.id.addressTextView));
        // Waits out the save request while the progress dialog shows.
        Host.settleWhileBusy();

        assertTrue(save.isFinishing());
        Favorite stored = Host.palmTaxi().getFavorites().getData().get(0);
        assertEquals("Дом", stored.description);
        assertEquals("ул. Тверская, 7, корп. 2, подъезд 3", stored.address);
        // The latitude is the one put into the lookup's answer.
        assertEquals(55.7603, stored.lat, 1e-9);
    }
}
