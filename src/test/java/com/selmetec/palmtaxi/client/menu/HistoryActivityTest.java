/*
 * Robolectric test for the trip history list. Two rides are booked, and the second is accepted and
 * then finished at 350 on the test server. The list must show both trips, with the booked one
 * first. Tapping the booked row starts nothing, while the finished row starts PastOrderActivity.
 * That intent is passed through a Parcel before launch, so its extras are read back the way
 * another activity would receive them.
 */
package com.selmetec.palmtaxi.client.menu;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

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
        // ride returns the order id, which advance uses to move that order through accept and then
        // finish with a price of 350.
        long done = Host.ride("Кутузовский пр., 2/1", 55.7519, 37.5659);
        Host.server().advance(done, "accept");
        Host.server().advance(done, "finish", "350");
        HistoryActivity activity = Host.launch(HistoryActivity.class, null);
        final ListView list = (ListView) activity.findViewById(R.id.historyListView);
        Host.settleUntil(() -> list.getAdapter().getCount() == 2);

        // Row 0 is the booked trip and row 1 the finished one, which is labelled with the 350
        // price from the finish step.
        assertEquals(0, Host.row(list, "заказана Красная площадь — ул. Тверская, 7"));
        assertEquals(1, Host.row(list, "350 руб. Красная площадь — Кутузовский пр., 2/1"));
        list.performItemClick(null, 0, 0);
        // A booked trip opens no details screen, so nothing is started.
        assertNull(Host.nextStarted());

        list.performItemClick(null, 1, 0);
        Intent intent = Host.nextStarted();
        assertEquals(PastOrderActivity.class.getName(), intent.getComponent().getClassName());
        // Through a Parcel, as the extras travel between two activities.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is reset to 0 before createFromParcel, because otherwise reading would
        // start after the written data.
        parcel.setDataPosition(0);
        PastOrderActivity past = Host.launch(PastOrderActivity.class, Intent.CREATOR.createFromParcel(parcel));
        String shown = "";
        // The five fields are joined with "|" so that one assertion shows every mismatch at once.
        for (int id : new int[]{R.id.priceTextView, R.id.fromTextView, R.id.toTextView, R.id.comfortTextView, R.id.paywayTextView})
            shown += Host.text(past, id) + "|";
        assertEquals("350 руб.|Красная площадь|Кутузовский пр., 2/1|Эконом|Наличные|", shown);
    }
}
