/*
 * Base activity holding the order actions shared by the trip screens: building a new request from
 * an existing order, creating an order, queueing one, and cancelling with an optional follow-up
 * creation. Each network call shows a progress dialog, runs in an AsyncTask where any exception is
 * printed and becomes a null response, and handles the result on the UI thread. A created or
 * queued order has its id saved to preferences and opens TripActivity in a fresh task. A completed
 * cancel with no follow-up clears the saved id and returns to the map.
 */
package com.selmetec.palmtaxi.client.trip;

import android.content.Intent;
import android.os.AsyncTask;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.map.MapActivity;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.OrderRequest;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;

public class OrderWorkflowActivity extends BaseActivity {

    /**
     * The lifetime value that queueOrder treats as automatic queueing.
     */
    public static final int QUEUE_LIFETIME_AUTO = 10;
    /**
     * Name of the intent extra set to true on TripActivity when an order was queued with
     * QUEUE_LIFETIME_AUTO.
     */
    public static final String QUEUE_AUTO_KEY = "QUEUE_AUTO_KEY";

    /**
     * Copies only the route, comfort class and payment method. search_time and any other request
     * fields keep their defaults, so callers must set them.
     */
    public OrderRequest requestFromOrder(Order order) {
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.src_lat = order.order_src_lat;
        orderRequest.src_lng = order.order_src_lng;
        orderRequest.src_address = order.order_src_address;
        orderRequest.dst_lat = order.order_dst_lat;
        orderRequest.dst_lng = order.order_dst_lng;
        orderRequest.dst_address = order.order_dst_address;
        orderRequest.comfort_class = order.order_comfort_class;
        orderRequest.payway = order.order_payway;
        return orderRequest;
    }

    public void createOrderFromRequest(OrderRequest orderRequest) {

        // Shown before the task starts and hidden in onPostExecute on every path.
        showProgressDialog();

        new AsyncTask<OrderRequest, Void, PalmTaxiResponse<Order>>() {
            @Override
            protected PalmTaxiResponse<Order> doInBackground(OrderRequest... params) {
                PalmTaxiResponse<Order> response = null;
                try {
                    // Runs off the UI thread. Any exception leaves response null, and
                    // onPostExecute reports that as a runtime error.
                    response = palmTaxi.makeOrder(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<Order> orderPalmTaxiResponse) {
                super.onPostExecute(orderPalmTaxiResponse);

                hideProgressDialog();
                if (orderPalmTaxiResponse != null) {
                    if (orderPalmTaxiResponse.isSuccess()) {
                        Order makedOrder = orderPalmTaxiResponse.getData();
                        // Saving the id lets SplashActivity reopen this trip on a later launch.
                        Order.saveIdToPreferences(OrderWorkflowActivity.this, makedOrder.order_id);
                        Intent intent = new Intent(OrderWorkflowActivity.this, TripActivity.class);
                        // Together these flags clear the whole task, so TripActivity becomes its
                        // only activity and back does not return to the ordering screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Order.ORDER_KEY, makedOrder.order_id);
                        startActivity(intent);
                    } else
                        displayNotification(orderPalmTaxiResponse.getDetail(getResources()));
                } else
                    displayNotification(getString(R.string.palmtaxi_error_runtime));

            }
        }.execute(orderRequest);
    }

    /**
     * Follows the same flow as createOrderFromRequest, but asks the server to queue an existing
     * order with a lifetime and comfort class.
     */
    public void queueOrder(final long orderId, final int lifetime, final String comfort_class) {

        showProgressDialog();

        new AsyncTask<Void, Void, PalmTaxiResponse<Order>>() {
            @Override
            protected PalmTaxiResponse<Order> doInBackground(Void... params) {
                PalmTaxiResponse<Order> response = null;
                try {
                    response = palmTaxi.queueOrder(orderId, lifetime, comfort_class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<Order> orderPalmTaxiResponse) {
                super.onPostExecute(orderPalmTaxiResponse);

                hideProgressDialog();
                if (orderPalmTaxiResponse != null) {
                    if (orderPalmTaxiResponse.isSuccess()) {
                        Order makedOrder = orderPalmTaxiResponse.getData();
                        Order.saveIdToPreferences(OrderWorkflowActivity.this, makedOrder.order_id);
                        Intent intent = new Intent(OrderWorkflowActivity.this, TripActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Order.ORDER_KEY, makedOrder.order_id);
                        // Example: a lifetime of 10 adds QUEUE_AUTO_KEY set to true, and 15 adds
                        // nothing. QueueActivity passes its seekbar position, so choosing 10 there
                        // also sets the flag.
                        if (QUEUE_LIFETIME_AUTO == lifetime)
                            intent.putExtra(QUEUE_AUTO_KEY, true);
                        startActivity(intent);
                    } else
                        displayNotification(orderPalmTaxiResponse.getDetail(getResources()));
                } else
                    displayNotification(getString(R.string.palmtaxi_error_runtime));
            }
        }.execute();
    }

    /**
     * Cancel with no follow-up request, so success leads to finishTrip.
     */
    public void cancelOrder(long orderId) {
        cancelAndCreateNew(orderId, null);
    }

    public void cancelAndCreateNew(final long orderId, final OrderRequest orderRequest) {
        showProgressDialog();
        // The order id is boxed into the task's Long parameter and read back as params[0].
        new AsyncTask<Long, Void, PalmTaxiResponse>() {
            @Override
            protected PalmTaxiResponse doInBackground(Long... params) {
                PalmTaxiResponse palmTaxiResponse = null;
                try {
                    palmTaxiResponse = palmTaxi.cancelOrder(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return palmTaxiResponse;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse palmTaxiResponse) {
                super.onPostExecute(palmTaxiResponse);
                // A cancel that failed or that the server refused leaves the order active, and
                // the screen stays on it. With a follow-up request the dialog stays up, and
                // createOrderFromRequest shows it again and hides it when done.
                if (palmTaxiResponse == null || !palmTaxiResponse.isSuccess()) {
                    hideProgressDialog();
                    displayNotification(palmTaxiResponse == null ? getString(R.string.palmtaxi_error_runtime)
                            : palmTaxiResponse.getDetail(getResources()));
                    onCancelRefused();
                } else if (orderRequest == null) {
                    hideProgressDialog();
                    // The trip ends only after the server has confirmed the cancel.
                    finishTrip();
                } else
                    createOrderFromRequest(orderRequest);
            }
        }.execute(orderId);
    }

    /**
     * Called when a cancel failed or was refused and the order stays active.
     */
    protected void onCancelRefused() {
    }

    /**
     * Overwriting the saved id means SplashActivity reads ORDER_NULL instead of this order on its
     * next run. The flags then make MapActivity the only activity in a new task.
     */
    protected void finishTrip() {
        Order.saveIdToPreferences(this, Order.ORDER_NULL);
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
