/*
 * Lets the user look over and edit a taxi order before placing it. The order arrives as a
 * Parcelable in the launching Intent. The order goes to an OptionsAdapter pager, and the activity
 * keeps the pickup and drop-off coordinates, addresses and comfort class in its own fields. Each
 * edit either starts a child activity, whose result is handled in onActivityResult, or sets a
 * field directly. In both cases the adapter's order is updated and makePreorder asks the server
 * for a price estimate in the background. The go button is disabled while an estimate runs and is
 * re-enabled only after a successful one. onButtonGoClick then builds an OrderRequest from the
 * activity fields and the adapter's order.
 */
package com.selmetec.palmtaxi.client.order;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.payment.NewCardActivity;
import com.selmetec.palmtaxi.client.trip.OrderWorkflowActivity;
import com.selmetec.palmtaxi.client.utils.AddressComponents;
import com.selmetec.palmtaxi.client.view.NotificationView;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.OrderRequest;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends OrderWorkflowActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell which child
     * screen returned and which order fields to update.
     */
    private static final int REQUEST_FROM_ADDRESS = 1;
    private static final int REQUEST_FROM_ACCURATE_ADDRESS = 2;
    private static final int REQUEST_TO_ADDRESS = 3;
    private static final int REQUEST_TO_ACCURATE_ADDRESS = 4;
    private static final int REQUEST_ROUTES = 5;
    private static final int REQUEST_ADD_CARD = 6;
    private static final int REQUEST_SET_TIME = 7;
    private static final int REQUEST_ADD_COMMENT = 8;

    @Bind(R.id.toolbar) RelativeLayout toolbar;
    @Bind(R.id.moneyTextView) TextView moneyTextView;
    @Bind(R.id.addressFromTextView) TextView addressFromTextView;
    @Bind(R.id.addressToTextView) TextView addressToTextView;
    @Bind(R.id.goButton) Button goButton;

    @Bind(R.id.pager) ViewPager viewPager;
    @Bind(R.id.dotsLayout) LinearLayout dotsLayout;
    @Bind(R.id.notificationView) NotificationView notificationView;
    /**
     * The adapter holds the order being edited. Every handler reads and writes through
     * adapter.getOrder() and then calls notifyDataSetChanged so the pages show the change.
     */
    private OptionsAdapter adapter;

    private LatLng fromLocation;
    private String fromAddress;
    /**
     * Starts as an empty-base AddressComponents, so the precise-address screen always receives a
     * non-null object, even before any pickup is known.
     */
    private AddressComponents fromAddressComponents = new AddressComponents("");
    private LatLng toLocation;
    private String toAddress;
    private AddressComponents toAddressComponents = new AddressComponents("");
    /**
     * Read by makePreorder and onButtonGoClick, and set by onRadioButtonClicked. It starts at the
     * economy class regardless of the class stored in the incoming order.
     */
    private String comfort_class = Order.COMFORT_CLASS_ECONOM;

    private List<ImageView> dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);


        final Order order = getIntent().getParcelableExtra(Order.ORDER_PARCELABLE_KEY);
        // The payment method is reset to cash on every creation, whatever the incoming order held.
        // It only becomes card through the add-card result or the payway picker.
        order.order_payway = Order.PAYWAY_CASH;

        adapter = new OptionsAdapter(getSupportFragmentManager(), order);
        viewPager.setAdapter(adapter);

        // addDots must run before selectDot, because selectDot indexes into the dots list that
        // addDots creates.
        addDots();
        selectDot(0);

        notificationView.setOnAddCardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OrderDetailActivity.this, NewCardActivity.class), REQUEST_ADD_CARD);
            }
        });

        // An endpoint counts as known only when its latitude and longitude are both non-zero and
        // it has an address. For example, lat 0.0 with lng 37.6 is treated as missing, so
        // fromLocation stays null and makePreorder skips the estimate.
        if (order.order_src_lat != 0 && order.order_src_lng != 0 && order.order_src_address != null) {
            fromLocation = new LatLng(order.order_src_lat, order.order_src_lng);
            fromAddress = order.order_src_address;
            addressFromTextView.setText(fromAddress);
            fromAddressComponents = new AddressComponents(fromAddress);
        }

        if (order.order_dst_lat != 0 && order.order_dst_lng != 0 && order.order_dst_address != null) {
            toLocation = new LatLng(order.order_dst_lat, order.order_dst_lng);
            toAddress = order.order_dst_address;
            addressToTextView.setText(toAddress);
            toAddressComponents = new AddressComponents(toAddress);
        }

        // Runs the first estimate straight away. It does nothing unless both endpoints were filled
        // in from the order above.
        makePreorder();

    }

    @OnClick(R.id.backButton)
    public void back() {
        finish();
    }

    /**
     * Adds exactly two page indicators to dotsLayout, each with 4-pixel margins. It hooks page
     * changes to selectDot so the highlighted dot follows the pager.
     */
    public void addDots() {
        dots = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            ImageView imageView = new ImageView(this);

            imageView.setImageDrawable(getResources().getDrawable(R.drawable.page_dot_unselected));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 4, 4, 4);
            dotsLayout.addView(imageView, params);

            dots.add(imageView);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Loops over the same fixed count of two dots. It shows the selected image at idx and the
     * unselected image everywhere else. An idx outside 0..1 leaves every dot unselected.
     */
    public void selectDot(int idx) {
        Resources res = getResources();


        for(int i = 0; i < 2; i++) {

            Drawable drawable = res.getDrawable(
                    (i == idx) ? R.drawable.page_dot_selected : R.drawable.page_dot_unselected);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    /**
     * Chooses the query and request code from the clicked row's id. Any other id falls through
     * with a null query and the pickup request code.
     */
    public void onAddressClick(View view) {
        int requestCode = REQUEST_FROM_ADDRESS;
        String query = null;

        switch (view.getId()) {
            case R.id.address_from_row:
                query = fromAddress;
                requestCode = REQUEST_FROM_ADDRESS;
                break;
            case R.id.address_to_row:
                query = toAddress;
                requestCode = REQUEST_TO_ADDRESS;
                break;
        }

        AddressLookupActivity.startForResult(this, query, requestCode);
    }

    @OnClick(R.id.ivr12)
    public void onAccurateFromAddressClick() {
        // Passes the current components and location, which may still be null, so the
        // precise-address screen can start from the current pickup.
        AccurateAddressActivity.startForResult(this, fromAddressComponents, fromLocation, AccurateAddressActivity.STYLE_FROM, REQUEST_FROM_ACCURATE_ADDRESS);
    }

    @OnClick(R.id.ivr22)
    public void onAccurateToAddressClick() {
        AccurateAddressActivity.startForResult(this, toAddressComponents, toLocation, AccurateAddressActivity.STYLE_TO, REQUEST_TO_ACCURATE_ADDRESS);
    }

    public void showRoutes() {
        RouteActivity.startForResult(this, adapter.getOrder(), REQUEST_ROUTES);
    }

    public void setTime() {
        startActivityForResult(new Intent(this, TimeActivity.class), REQUEST_SET_TIME);
    }

    public void setComment() {
        CommentActivity.startForResult(this, adapter.getOrder().order_comment, REQUEST_ADD_COMMENT);
    }

    /**
     * Fills the notification view from palmTaxi's card and bonus info. The bonus line is the bonus
     * info, a space, then the card info. Tapping the view copies the chosen payway into the order,
     * refreshes the pager and hides the view. It does not request a new estimate.
     */
    public void showPaywayDialog() {
        String cardInfo = palmTaxi.getCardInfo();
        notificationView.setPaywayDisplayStyle(palmTaxi.isPaymentAllowed());
        notificationView.setSelectedPayway(adapter.getOrder().order_payway);
        notificationView.setCardDetail(cardInfo);
        notificationView.setBonusDetail(palmTaxi.getBonusInfo() + " " + cardInfo);

        notificationView.setVisibility(View.VISIBLE);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getOrder().order_payway = notificationView.getSelectedPayway();
                adapter.notifyDataSetChanged();
                notificationView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Any OK result, even with an unknown request
        // code, refreshes the pager and requests a new estimate.
        if (RESULT_OK == resultCode) {
            Order order = adapter.getOrder();
            switch (requestCode) {
                case REQUEST_FROM_ADDRESS:
                    fromLocation = AddressLookupActivity.getLocationFromIntent(data);
                    fromAddress = AddressLookupActivity.getAddressFromIntent(data);
                    addressFromTextView.setText(fromAddress);
                    // A plain lookup keeps the existing components object and only resets its base
                    // address, while the precise-address cases below replace the object entirely.
                    fromAddressComponents.setBaseAddress(fromAddress);
                    // The order stores coordinates as float, so the double values from LatLng lose
                    // precision here. The activity fields keep the full values, and those are what
                    // the estimate and the final request use.
                    order.order_src_lat = (float) fromLocation.latitude;
                    order.order_src_lng = (float) fromLocation.longitude;
                    break;
                case REQUEST_FROM_ACCURATE_ADDRESS:
                    fromLocation = AccurateAddressActivity.getLocationFromIntent(data);
                    fromAddressComponents = AccurateAddressActivity.getAddressComponentsFromIntent(data);
                    fromAddress = fromAddressComponents.getFullAddress();
                    addressFromTextView.setText(fromAddress);
                    order.order_src_lat = (float) fromLocation.latitude;
                    order.order_src_lng = (float) fromLocation.longitude;
                    break;
                case REQUEST_TO_ADDRESS:
                    toLocation = AddressLookupActivity.getLocationFromIntent(data);
                    toAddress = AddressLookupActivity.getAddressFromIntent(data);
                    addressToTextView.setText(toAddress);
                    toAddressComponents.setBaseAddress(toAddress);
                    order.order_dst_lat = (float) toLocation.latitude;
                    order.order_dst_lng = (float) toLocation.longitude;
                    break;
                case REQUEST_TO_ACCURATE_ADDRESS:
                    toLocation = AccurateAddressActivity.getLocationFromIntent(data);
                    toAddressComponents = AccurateAddressActivity.getAddressComponentsFromIntent(data);
                    toAddress = toAddressComponents.getFullAddress();
                    addressToTextView.setText(toAddress);
                    order.order_dst_lat = (float) toLocation.latitude;
                    order.order_dst_lng = (float) toLocation.longitude;
                    break;
                case REQUEST_ROUTES:
                    order.summary = RouteActivity.getRouteFromIntent(data);
                    break;
                case REQUEST_ADD_CARD:
                    // Returning from adding a card closes the payway picker and switches the order
                    // to card payment.
                    notificationView.setVisibility(View.GONE);
                    order.order_payway = Order.PAYWAY_CARD;
                    break;
                case REQUEST_SET_TIME:
                    order.order_time = TimeActivity.getTimestampFromIntent(data);
                    break;
                case REQUEST_ADD_COMMENT:
                    order.order_comment = CommentActivity.getCommentFromIntent(data);
                    break;
            }

            adapter.notifyDataSetChanged();
            makePreorder();
        }

    }

    /**
     * Returns without a request until both endpoints are known. Otherwise it shows progress and
     * disables the go button until the server replies.
     */
    private void makePreorder() {
        if (fromLocation == null || toLocation == null) return;

        showProgressDialog();
        goButton.setEnabled(false);

        // The route summary is read on the UI thread before the task starts. comfort_class, by
        // contrast, is read when the background call runs.
        final String route = adapter.getOrder().summary;

        new AsyncTask<Double, Void, PalmTaxiResponse<Order>>() {
            @Override
            protected PalmTaxiResponse<Order> doInBackground(Double... params) {
                PalmTaxiResponse<Order> response = null;
                try {

                    // The four Double params come from execute in this order: pickup latitude,
                    // pickup longitude, drop-off latitude, drop-off longitude.
                    response = palmTaxi.estimateOrder(
                            params[0],   // from lat
                            params[1],   // from lng
                            params[2],   // to lat
                            params[3],   // to lng
                            comfort_class,
                            route,
                            null
                    );



                } catch (Exception e) {
                    // Any exception is swallowed and response stays null, which onPostExecute
                    // reports as a generic runtime error.
                    e.printStackTrace();

                }

                return response;
            }

            @Override
            protected void onPostExecute(PalmTaxiResponse<Order> palmTaxiResponse) {
                super.onPostExecute(palmTaxiResponse);
                hideProgressDialog();


                // Only a successful response shows the estimated price and re-enables the go
                // button. A server-reported failure shows its detail text, and a null response
                // shows the generic error. In both of those cases the button stays disabled.
                if (palmTaxiResponse != null) {
                    if (palmTaxiResponse.isSuccess()) {
                        Order order = palmTaxiResponse.getData();
                        moneyTextView.setText(getPriceString(order.order_sum));
                        goButton.setEnabled(true);
                    } else showSnackbar(toolbar, palmTaxiResponse.getDetail(getResources()));
                } else {
                    showSnackbar(toolbar, R.string.palmtaxi_error_runtime);
                }
            }
        }.execute(
                fromLocation.latitude,
                fromLocation.longitude,
                toLocation.latitude,
                toLocation.longitude
        );
    }

    /**
     * An id that matches none of the three cases leaves comfort_class unchanged, but it is still
     * copied into the order and a new estimate still runs.
     */
    public void onRadioButtonClicked(View view) {
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_ecomon:
                comfort_class = Order.COMFORT_CLASS_ECONOM;
                break;
            case R.id.radio_comfort:
                comfort_class = Order.COMFORT_CLASS_COMFORT;
                break;
            case R.id.radio_business:
                comfort_class = Order.COMFORT_CLASS_BUSINESS;
                break;
        }

        adapter.getOrder().order_comfort_class = comfort_class;

        makePreorder();
    }

    /**
     * Builds the request from the activity's endpoint fields and comfort class, and from the
     * adapter order's comment, payway, time and route summary. Placing the order is left to the
     * inherited createOrderFromRequest.
     */
    @OnClick(R.id.goButton)
    public void onButtonGoClick() {
        //make order
        OrderRequest request = new OrderRequest();

        request.src_lat = fromLocation.latitude;
        request.src_lng = fromLocation.longitude;
        request.src_address = fromAddress;

        request.dst_lat = toLocation.latitude;
        request.dst_lng = toLocation.longitude;
        request.dst_address = toAddress;

        request.comfort_class = comfort_class;
        request.comment = adapter.getOrder().order_comment;
        request.payway = adapter.getOrder().order_payway;
        request.time = adapter.getOrder().order_time;
        request.summary = adapter.getOrder().summary;

        createOrderFromRequest(request);
    }

}
