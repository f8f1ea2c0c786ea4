package com.selmetec.palmtaxi.client.order;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.menu.HistoryActivity;
import com.selmetec.palmtaxi.sdk.OrderRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PastOrderActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = Host.server();
    }

    @Test
    public void historyOpensTheFinishedOrderWithItsDetails() throws Exception {
        Host.signIn("9005550303");
        OrderRequest request = new OrderRequest();
        request.src_lat = 55.7616;
        request.src_lng = 37.6094;
        request.src_address = "Тверская улица, 7";
        request.dst_lat = 55.7520;
        request.dst_lng = 37.5925;
        request.dst_address = "улица Арбат, 25";
        request.comfort_class = "business";
        long id = Host.palmTaxi().makeOrder(request).getData().order_id;
        server.advance(id, "accept");
        server.advance(id, "trip");
        server.advance(id, "finish", "350");
        HistoryActivity history = Host.launch(HistoryActivity.class, null);
        Host.settle(500);
        ListView list = (ListView) history.findViewById(R.id.historyListView);
        int row = Host.row(list, "350 руб.");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = Host.nextStarted();
        assertEquals(PastOrderActivity.class.getName(), started.getComponent().getClassName());

        // Through a Parcel, as the extras travel between two activities.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PastOrderActivity screen = Host.launch(PastOrderActivity.class, Intent.CREATOR.createFromParcel(parcel));

        assertEquals("350 руб.", text(screen, R.id.priceTextView));
        assertEquals("Тверская улица, 7", text(screen, R.id.fromTextView));
        assertEquals("улица Арбат, 25", text(screen, R.id.toTextView));
        assertEquals("Бизнес", text(screen, R.id.comfortTextView));
        assertEquals("Наличные", text(screen, R.id.paywayTextView));
    }

    private static String text(PastOrderActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
