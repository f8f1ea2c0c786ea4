/*
 * Robolectric tests for the screen of past trip addresses that opens from the favourites list. The
 * first test books two rides as a signed-in client and opens the favourites screen. It follows the
 * intent that the add button starts into RecentActivity, picks a row, and hands RecentActivity's
 * result back to the favourites screen. It then reads the chosen favourite from the intent started
 * next. The second test reads the places client from a private field and checks that it is
 * disconnected once the screen is left with back and torn down.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Favorite;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void pastPlacesAreOfferedAndThePickedOneGoesToTheFavouriteEditor() throws Exception {
        Host.signIn("9167770012");
        Host.ride("Комсомольская пл., 3", 55.7765, 37.6550);
        Host.ride("Кутузовский пр., 2/1", 55.7519, 37.5659);
        // The favourites screen is launched before RecentActivity so that the result can later be
        // delivered to it with the same request intent.
        FavoriteActivity favorites = Host.launch(FavoriteActivity.class, null);
        favorites.findViewById(R.id.fab).performClick();
        Intent open = Host.nextStarted();
        RecentActivity recent = Host.launch(RecentActivity.class, open);
        final ListView list = (ListView) recent.findViewById(R.id.listView);
        // The two rides above should give exactly two rows, and the row count is the condition the
        // list is settled against.
        Host.settleUntil(() -> list.getAdapter().getCount() == 2);

        assertTrue(Host.row(list, "Адрес Комсомольская пл., 3") >= 0);
        // A null view and id 0 are enough here, because the click is identified by the row
        // position that Host.row returns.
        list.performItemClick(null, Host.row(list, "Адрес Кутузовский пр., 2/1"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        // Robolectric does not route results between activities, so the result that RecentActivity
        // set is passed to the favourites screen by hand, keyed by the intent that opened it.
        shadowOf(favorites).receiveResult(open, Activity.RESULT_OK, shadowOf(recent).getResultIntent());

        Favorite picked = EditFavoriteActivity.getFavoriteFromIntent(Host.nextStarted());
        assertEquals("Кутузовский пр., 2/1", picked.address);
        // The coordinates are compared within 1e-5 degrees of the values passed to Host.ride for
        // that address.
        assertEquals(55.7519, picked.lat, 1e-5);
        assertEquals(37.5659, picked.lng, 1e-5);
    }

    @Test
    public void leavingByBackDisconnectsThePlacesClient() throws Exception {
        Host.signIn("9167770016");
        ActivityController<RecentActivity> controller = Host.start(RecentActivity.class, null);
        // The field is read by name through ReflectionHelpers, so renaming the private field in
        // RecentActivity makes this test fail at runtime.
        GoogleApiClient places = ReflectionHelpers.getField(controller.get(), "googleApiClient");
        assertTrue(places.isConnected());
        // back() runs first, then the lifecycle is driven down to destroy, and the client must be
        // disconnected after both.
        controller.get().back();
        controller.pause().stop().destroy();
        assertFalse(places.isConnected());
    }
}
