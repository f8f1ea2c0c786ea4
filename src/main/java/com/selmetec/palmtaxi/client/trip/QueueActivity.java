/*
 * Lets the user pick a queue lifetime on a seekbar and queue the order received from the intent
 * through queueOrder, which opens TripActivity on success. The toolbar arrow only closes this
 * screen and leaves the order unchanged.
 */
package com.selmetec.palmtaxi.client.trip;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.selmetec.palmtaxi.sdk.Order;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class QueueActivity extends OrderWorkflowActivity implements DiscreteSeekBar.OnProgressChangeListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.seekbar)
    DiscreteSeekBar seekbar;
    @Bind(R.id.seekbarValue)
    TextView seekbarValue;
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        // Read before binding because it does not depend on views. It must be present, since
        // onClick reads it.
        order = getIntent().getParcelableExtra(Order.ORDER_PARCELABLE_KEY);
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekbar.setOnProgressChangeListener(this);
    }

    @OnClick(R.id.queueButton)
    public void onClick() {
        // The seekbar position is sent as the lifetime, and a value equal to QUEUE_LIFETIME_AUTO
        // marks the trip as auto-queued.
        queueOrder(order.order_id, seekbar.getProgress(), order.order_comfort_class);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Updates the label, formatted as minutes, on each seekbar change.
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
