/*
 * Robolectric tests for renaming a favourite on SaveFavoriteActivity. The rename helper launches
 * the screen with the favourite in the INTENT_FAVORITE_KEY extra, types the new description, fires
 * the Done editor action and settles. Each test then checks either what the server stored or the
 * refusal the screen shows.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Favorite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveFavoriteActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private SaveFavoriteActivity rename(Favorite favorite, String description) throws Exception {
        SaveFavoriteActivity activity = Host.launch(SaveFavoriteActivity.class,
                new Intent().putExtra("INTENT_FAVORITE_KEY", favorite));
        EditText field = activity.findViewById(R.id.descriptionEditText);
        // setText works on a disabled EditText too, so this assertion is what checks that the
        // screen opens editable.
        assertTrue(field.isEnabled());
        field.setText(description);
        // onEditorAction with IME_ACTION_DONE calls the editor-action listener that the screen
        // set, just as the keyboard's Done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settleWhileBusy();
        return activity;
    }

    @Test
    public void renamedFavoriteIsStoredOnTheServer() throws Exception {
        Host.signIn("9031110007");
        Favorite favorite = new Favorite();
        favorite.description = "Дача";
        favorite.address = "Химки, ул. Лесная, 5";
        favorite.lat = 55.897;
        favorite.lng = 37.4297;
        // The favourite is created through the SDK so that it carries the server's id, and the
        // returned copy is the one passed to the screen.
        favorite = Host.palmTaxi().addFavorite(favorite).getData();

        assertTrue(rename(favorite, "Дача у озера").isFinishing());

        // Index 2 expects the new favourite to be the third one stored for this number, and the id
        // check makes a wrong position fail.
        Favorite stored = Host.palmTaxi().getFavorites().getData().get(2);
        assertEquals(favorite.id, stored.id);
        assertEquals("Дача у озера", stored.description);
    }

    @Test
    public void refusalIsShownAndTheScreenStays() throws Exception {
        Host.signIn("9031110008");
        Favorite missing = new Favorite();
        // Id 9999 was never added for this client, so the server refuses the update even though
        // the screen accepts the edit.
        missing.id = 9999;
        missing.description = "Спортзал";
        missing.address = "Арбат, 10";

        SaveFavoriteActivity activity = rename(missing, "Офис");

        assertFalse(activity.isFinishing());
        // The refusal appears in the snackbar while the screen stays open.
        assertEquals("Адрес не найден", Host.text(activity, R.id.snackbar_text));
    }
}
