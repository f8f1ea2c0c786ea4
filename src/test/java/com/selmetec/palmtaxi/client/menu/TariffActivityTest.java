package com.selmetec.palmtaxi.client.menu;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TariffActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private static ListView tab(TariffActivity activity, int position) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        Host.settle(100);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position)
                .getView().findViewById(R.id.listView);
        Host.settleUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void eachClassShowsItsTariffFromTheRegionalSettings() throws Exception {
        Host.signIn("9167770024");
        Host.deviceAt(55.7558, 37.6173);
        TariffActivity activity = Host.launch(TariffActivity.class, null);

        ListView econom = tab(activity, 0);
        assertEquals(1, Host.row(econom, "Плата за посадку 99 руб."));
        assertEquals(2, Host.row(econom, "1 км - 30 руб.\n2 км - 25 руб.\n3 км - 20 руб.\n4 км - 15 руб."));
        assertEquals(3, Host.row(econom, "Последующие километры 15 руб."));
        assertEquals(4, Host.row(econom, "Простой/ожидание 8 руб/минута."));

        ListView business = tab(activity, 2);
        assertEquals(1, Host.row(business, "Плата за посадку 299 руб."));
        assertEquals(4, Host.row(business, "Простой/ожидание 20 руб/минута."));
    }
}
