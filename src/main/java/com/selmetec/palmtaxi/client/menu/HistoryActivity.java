/*
 * Lists the client's trips from two server queries, one per order status, pairing each Order with
 * a two-line row. onCreate wires the adapter and the click handler, then runs the queries on a
 * background task. The results come back on the main thread, where addItem appends each order and
 * its row together, so a row's position also indexes its Order. Rows appear only after both
 * queries return, with a single adapter refresh.
 */
package com.selmetec.palmtaxi.client.menu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.order.PastOrderActivity;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client's trips: booked ones (status WAITING) first, then completed ones. Tapping a completed
 * trip opens it in PastOrderActivity.
 */
public class HistoryActivity extends BaseActivity {

    private static final String ITEM_TEXT = "text";
    private static final String ITEM_DETAIL = "detail";

    /**
     * Kept in step with items: addItem appends to both, so index i of each list refers to the same
     * trip.
     */
    private final List<Order> orders = new ArrayList<>();
    private final ArrayList<Map<String, Object>> items = new ArrayList<>();
    private SimpleAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        listView = (ListView) findViewById(R.id.historyListView);
        // The list shows this view while items is empty, including while the queries are still
        // running and when both of them fail.
        listView.setEmptyView(findViewById(R.id.emptyTextView));
        adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{ITEM_TEXT, ITEM_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes orders directly because addItem appends rows and orders
                // together.
                Order order = orders.get(position);
                if (order.order_status == Order.ORDER_STATUS_COMPLETE) {
                    Intent intent = new Intent(HistoryActivity.this, PastOrderActivity.class);
                    intent.putExtra(Order.ORDER_PARCELABLE_KEY, order);
                    startActivity(intent);
                }
            }
        });

        // The statuses passed to execute are queried one after another in that order, so booked
        // trips always come before completed ones in the list.
        new AsyncTask<Integer, Void, List<PalmTaxiResponse<List<Order>>>>() {
            @Override
            protected List<PalmTaxiResponse<List<Order>>> doInBackground(Integer... statuses) {
                List<PalmTaxiResponse<List<Order>>> responses = new ArrayList<>();
                for (int status : statuses) {
                    responses.add(palmTaxi.getOrders(status));
                }
                return responses;
            }

            @Override
            protected void onPostExecute(List<PalmTaxiResponse<List<Order>>> responses) {
                for (PalmTaxiResponse<List<Order>> response : responses) {
                    if (response.isSuccess() && response.getData() != null) {
                        for (Order order : response.getData()) {
                            addItem(order);
                        }
                    } else {
                        // A failed query shows its own message while the other query's trips still
                        // appear; when both fail, two messages are shown.
                        showSnackbar(listView, response.getDetail(getResources()));
                    }
                }
                // Runs once, after both responses are handled, so the list fills in a single step.
                adapter.notifyDataSetChanged();
            }
        }.execute(Order.ORDER_STATUS_WAITING, Order.ORDER_STATUS_COMPLETE);
    }

    private void addItem(Order order) {
        boolean past = order.order_status == Order.ORDER_STATUS_COMPLETE;
        // A trip booked for later has its order_time; one ordered for now has 0 there.
        long time = order.order_time != 0 ? order.order_time : order.create_time;
        Map<String, Object> item = new HashMap<>();
        // The fare is cut to whole rubles, not rounded: an order_fact_sum of 349.9 shows as "349
        // руб.".
        item.put(ITEM_TEXT, Utils.getStringFromTimestamp(time) + (past ? ", " + (int) order.order_fact_sum + " руб." : ", заказана"));
        item.put(ITEM_DETAIL, order.order_src_address + " — " + order.order_dst_address);
        orders.add(order);
        items.add(item);
    }
}
