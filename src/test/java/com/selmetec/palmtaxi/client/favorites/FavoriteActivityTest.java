package com.selmetec.palmtaxi.client.favorites;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.order.OrderDetailActivity;
import com.selmetec.palmtaxi.sdk.Favorite;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Signs in a new client and gives the home it starts with an address; work stays not filled in. */
    static void client(String phone) throws Exception {
        Host.signIn(phone);
        // A new client's favourites start with the home at index 0 and the work at index 1, as the
        // row checks below show.
        Favorite home = Host.palmTaxi().getFavorites().getData().get(0);
        home.address = "ул. Тверская, 7";
        home.lat = 55.7649;
        home.lng = 37.6058;
        assertTrue(Host.palmTaxi().editFavorite(home).isSuccess());
    }

    @Test
    public void showsFavouritesAndNearbyPlacesAndATapOnAPlaceOrdersATripThere() throws Exception {
        client("9167770010");
        // A GPS fix that becomes the order's source, as the 1e-4 latitude check shows.
        Host.deviceAt(55.7558, 37.6173);
        FavoriteActivity activity = Host.launch(FavoriteActivity.class, null);

        ListView mine = Host.tab(activity, 0);
        assertEquals(0, Host.row(mine, "Дом ул. Тверская, 7"));
        assertEquals(1, Host.row(mine, "Работа Не добавлено"));

        ListView nearby = Host.tab(activity, 2);
        assertTrue(Host.row(nearby, "Красная площадь") >= 0);
        assertEquals(-1, Host.row(nearby, "Замоскворечье"));
        nearby.performItemClick(null, Host.row(nearby, "Ленинградский вокзал"), 0);

        Intent intent = Host.nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        Order order = intent.getParcelableExtra(Order.ORDER_PARCELABLE_KEY);
        assertEquals(55.7558, order.order_src_lat, 1e-4);
        // The destination is the place's address, not its row title.
        assertEquals("Комсомольская пл., 3, Москва, 107140", order.order_dst_address);
    }

    @Test
    public void pickingReturnsTheFavouriteAndOneWithoutCoordinatesAsksToBeEdited() throws Exception {
        client("9167770011");
        // startForResult from a throwaway activity records the intent; launching FavoriteActivity
        // with that intent makes a tap return a result.
        FavoriteActivity.startForResult(Robolectric.buildActivity(Activity.class).setup().get(), 0);
        FavoriteActivity activity = Host.launch(FavoriteActivity.class, Host.nextStarted());
        ListView mine = Host.tab(activity, 0);

        // Row 1 is the work, which has no coordinates: the screen stays open and asks for the
        // entry to be edited.
        mine.performItemClick(null, 1, 0);
        Host.settle(100);
        assertFalse(activity.isFinishing());
        assertTrue(Host.screen(activity).contains("Отредактируйте запись"));

        mine.performItemClick(null, 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Дом", FavoriteActivity.getNameFromIntent(result));
        assertEquals("ул. Тверская, 7", FavoriteActivity.getAddressFromIntent(result));
        assertEquals(37.6058, FavoriteActivity.getLocationFromIntent(result).longitude, 1e-9);
    }

    @Test
    public void selectedFavouritesAreRemovedOnTheServerButNotHomeAndWork() throws Exception {
        client("9167770013");
        Favorite gym = new Favorite();
        gym.description = "Спортзал";
        assertTrue(Host.palmTaxi().addFavorite(gym).isSuccess());
        ListView mine = Host.tab(Host.launch(FavoriteActivity.class, null), 0);

        mine.setItemChecked(0, true);
        // Row 0, the home, refuses the check.
        assertFalse(mine.isItemChecked(0));
        mine.setItemChecked(2, true);
        // Row 2 is Спортзал. The action drops it from the list at once and from the server later,
        // leaving home and work.
        mine.getRootView().findViewById(R.id.action_settings).performClick();

        assertEquals(-1, Host.row(mine, "Спортзал"));
        Host.settleUntil(() -> Host.palmTaxi().getFavorites().getData().size() == 2);
    }

    @Test
    public void aRowTapWhileTheFavouritesReloadOnReturnIsSafe() throws Exception {
        client("9167770014");
        ActivityController<FavoriteActivity> controller = Host.start(FavoriteActivity.class, null);
        ListView mine = Host.tab(controller.get(), 0);
        // Removes the work on the server behind the screen; pause and resume then trigger the
        // reload.
        Host.palmTaxi().removeFavorite(Host.palmTaxi().getFavorites().getData().get(1).id);
        controller.pause().resume();

        // A tap on a row while the reload is under way
        View home = mine.getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, home.getTop() + home.getHeight() / 2f, 0));
        // After the reload only the home remains, still on row 0.
        Host.settleUntil(() -> mine.getAdapter().getCount() == 1);
        assertEquals(0, Host.row(mine, "Дом ул. Тверская, 7"));
    }

    @Test
    public void aRecreatedScreenStillReloadsTheFavouritesOnReturn() throws Exception {
        client("9167770015");
        ActivityController<FavoriteActivity> controller = Host.start(FavoriteActivity.class, null);
        // The reload on return must survive recreation: the home is edited on the server
        // afterwards and must show after pause and resume.
        controller.recreate();
        Host.settle(200);
        Favorite home = Host.palmTaxi().getFavorites().getData().get(0);
        home.address = "ул. Арбат, 25";
        assertTrue(Host.palmTaxi().editFavorite(home).isSuccess());

        controller.pause().resume();
        ListView mine = Host.tab(controller.get(), 0);
        Host.settleUntil(() -> Host.row(mine, "Дом ул. Арбат, 25") == 0);
    }

    @Test
    public void withNoLocationFixATapOnAPlaceLeavesTheOrdersSourceToPick() throws Exception {
        client("9167770017");
        Host.tab(Host.launch(FavoriteActivity.class, null), 0).performItemClick(null, 0, 0);
        Order order = Host.nextStarted().getParcelableExtra(Order.ORDER_PARCELABLE_KEY);
        // There is no deviceAt call here, so there is no fix and the source latitude stays exactly
        // 0; the destination is the home's address.
        assertEquals(0, order.order_src_lat, 0);
        assertEquals("ул. Тверская, 7", order.order_dst_address);
    }
}
