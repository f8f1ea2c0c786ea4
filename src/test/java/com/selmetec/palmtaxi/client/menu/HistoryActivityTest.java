package com.selmetec.palmtaxi.client.menu;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.order.PastOrderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void listsBookedAndFinishedTripsAndAFinishedOneOpensItsDetails() throws Exception {
        Host.signIn("9167770020");
        Host.ride("ул. Тверская, 7", 55.7649, 37.6058);
        long done = Host.ride("Кутузовский пр., 2/1", 55.7519, 37.5659);
        Host.server().advance(done, "accept");
        Host.server().advance(done, "finish", "350");
        HistoryActivity activity = Host.launch(HistoryActivity.class, null);
        final ListView list = (ListView) activity.findViewById(R.id.historyListView);
        Host.settleUntil(() -> list.getAdapter().getCount() == 2);

        assertEquals(0, Host.row(list, "заказана Красная площадь — ул. Тверская, 7"));
        assertEquals(1, Host.row(list, "350 руб. Красная площадь — Кутузовский пр., 2/1"));
        list.performItemClick(null, 0, 0);
        assertNull(Host.nextStarted());

        list.performItemClick(null, 1, 0);
        Intent intent = Host.nextStarted();
        assertEquals(PastOrderActivity.class.getName(), intent.getComponent().getClassName());
        PastOrderActivity past = Host.launch(PastOrderActivity.class, intent);
        assertEquals("350 руб.", ((TextView) past.findViewById(R.id.priceTextView)).getText().toString());
        assertEquals("Кутузовский пр., 2/1", ((TextView) past.findViewById(R.id.toTextView)).getText().toString());
    }
}
