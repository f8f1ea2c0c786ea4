/*
 * Screen for an existing order. It shows the order's comfort class and, when the order has no
 * order_time, a seekbar for a search duration. From here the user can change the class, search
 * again by cancelling the order and creating a new one with the chosen duration, open
 * QueueActivity with the same order, or cancel through the toolbar arrow. All server work goes
 * through the OrderWorkflowActivity methods.
 */
package com.selmetec.palmtaxi.client.trip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.OrderRequest;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class NotFoundActivity extends OrderWorkflowActivity implements DiscreteSeekBar.OnProgressChangeListener {

    @Bind(R.id.dummyImageView)
    ImageView dummyImageView;
    @Bind(R.id.seekbarValue)
    TextView seekbarValue;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.seekbar)
    DiscreteSeekBar seekbar;
    @Bind(R.id.lifetymeLayout)
    LinearLayout lifetymeLayout;
    @Bind(R.id.radio_comfort)
    RadioButton comfortButton;
    @Bind(R.id.radio_ecomon)
    RadioButton economButton;
    @Bind(R.id.radio_business)
    RadioButton businessButton;
    /**
     * Order read from the intent. Radio clicks change it, and both the search-again request and
     * the order passed to QueueActivity read it.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_found);
        // Must come after setContentView so that the bound ids resolve in the inflated layout.
        ButterKnife.bind(this);

        // The intent must carry an Order under ORDER_PARCELABLE_KEY, because the switch below
        // reads it at once.
        order = getIntent().getParcelableExtra(Order.ORDER_PARCELABLE_KEY);
        // A class that matches none of the three constants leaves every radio button unchecked.
        switch (order.order_comfort_class) {
            case Order.COMFORT_CLASS_ECONOM:
                economButton.setChecked(true);
                break;
            case Order.COMFORT_CLASS_COMFORT:
                comfortButton.setChecked(true);
                break;
            case Order.COMFORT_CLASS_BUSINESS:
                businessButton.setChecked(true);
                break;
        }

        // Example: an order_time of 0 shows the duration row and hides the image, and any positive
        // order_time swaps them.
        lifetymeLayout.setVisibility(order.order_time > 0 ? View.GONE : View.VISIBLE);
        dummyImageView.setVisibility(order.order_time > 0 ? View.VISIBLE : View.GONE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with no follow-up request. On success finishTrip goes to the map; on
                // failure the screen stays.
                cancelOrder(order.order_id);
            }
        });
        seekbar.setOnProgressChangeListener(this);
    }

    @OnClick(R.id.queueLinearLayout)
    public void addToQueueClick() {
        Intent intent = new Intent(NotFoundActivity.this, QueueActivity.class);
        // The parcel is written here, so it carries any comfort class the user picked with the
        // radio buttons.
        intent.putExtra(Order.ORDER_PARCELABLE_KEY, order);
        startActivity(intent);
    }

    @OnClick(R.id.againButton)
    public void onSearchAgainClick() {
        OrderRequest orderRequest = requestFromOrder(order);
        // search_time takes the seekbar's current position, whether or not the duration row is
        // visible.
        orderRequest.search_time = seekbar.getProgress();
        // Cancels this order first and creates the new one only if the cancel succeeds.
        cancelAndCreateNew(order.order_id, orderRequest);
    }

    /**
     * Only changes the held order; nothing is sent until search again or queueing. Views with
     * other ids are ignored.
     */
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
            case R.id.radio_ecomon:
                order.order_comfort_class = Order.COMFORT_CLASS_ECONOM;
                break;
            case R.id.radio_comfort:
                order.order_comfort_class = Order.COMFORT_CLASS_COMFORT;
                break;
            case R.id.radio_business:
                order.order_comfort_class = Order.COMFORT_CLASS_BUSINESS;
                break;
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Keeps the label in step with the seekbar and formats the value as minutes through Utils.
        seekbarValue.setText(Utils.getStringFromMinutes(value));
    }

    /**
     * Required by the listener interface; touch start and end need no action.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }
}
