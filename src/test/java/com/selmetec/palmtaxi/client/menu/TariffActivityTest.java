/*
 * Robolectric tests for the tariff screen, where each tab holds a list of tariff rows for the
 * device's position. Host.tab returns the list for a given tab, and each row is matched by its
 * full text and position. The tests cover the values shown for two classes, their survival through
 * recreation, and launching with no location set.
 */
package com.selmetec.palmtaxi.client.menu;

import android.widget.ListView;

import com.selmetec.palmtaxi.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TariffActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void eachClassShowsItsTariffFromTheRegionalSettings() throws Exception {
        Host.signIn("9167770024");
        Host.deviceAt(55.7558, 37.6173);
        TariffActivity activity = Host.launch(TariffActivity.class, null);

        // Tab 0 is the economy class, and its row 0 is not checked.
        ListView econom = Host.tab(activity, 0);
        assertEquals(1, Host.row(econom, "Плата за посадку 99 руб."));
        // The per-kilometre prices form a single row with one line for each kilometre from 1 to 4.
        assertEquals(2, Host.row(econom, "1 км - 30 руб.\n2 км - 25 руб.\n3 км - 20 руб.\n4 км - 15 руб."));
        assertEquals(3, Host.row(econom, "Последующие километры 15 руб."));
        assertEquals(4, Host.row(econom, "Простой/ожидание 8 руб/минута."));

        // Tab 2 holds the business class, with its own boarding fee and waiting price.
        ListView business = Host.tab(activity, 2);
        assertEquals(1, Host.row(business, "Плата за посадку 299 руб."));
        assertEquals(4, Host.row(business, "Простой/ожидание 20 руб/минута."));
    }

    @Test
    public void aRecreatedScreenStillShowsEachTariff() throws Exception {
        Host.signIn("9167770027");
        Host.deviceAt(55.7558, 37.6173);
        ActivityController<TariffActivity> controller = Host.start(TariffActivity.class, null);
        // Both tabs are opened before recreate, so the lists read afterwards come from the new
        // instance after a prior visit.
        Host.tab(controller.get(), 2);
        Host.tab(controller.get(), 0);

        controller.recreate();
        Host.settleWhileBusy();
        assertEquals(1, Host.row(Host.tab(controller.get(), 0), "Плата за посадку 99 руб."));
        assertEquals(1, Host.row(Host.tab(controller.get(), 2), "Плата за посадку 299 руб."));
    }

    @Test
    public void opensWithNoLocationFix() throws Exception {
        Host.signIn("9167770028");
        // No deviceAt call is made here, and the screen must not finish without a position.
        assertFalse(Host.launch(TariffActivity.class, null).isFinishing());
    }
}
