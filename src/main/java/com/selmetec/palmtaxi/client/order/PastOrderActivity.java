/*
 * Shows a read-only summary of a completed order passed in the launching Intent as a Parcelable.
 * It fills the price, both addresses, the comfort class and the payment method once in onCreate,
 * and the back button closes the screen.
 */
package com.selmetec.palmtaxi.client.order;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.sdk.Order;

public class PastOrderActivity extends BaseActivity {

    @Bind(R.id.priceTextView) TextView priceTextView;
    @Bind(R.id.fromTextView)  TextView fromTextView;
    @Bind(R.id.toTextView) TextView toTextView;
    @Bind(R.id.comfortTextView) TextView comfortTextView;
    @Bind(R.id.paywayTextView) TextView paywayTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_past_order);
        ButterKnife.bind(this);

        Order order = getIntent().getParcelableExtra(Order.ORDER_PARCELABLE_KEY);

        // The final sum is cast to int, which truncates any fraction, before a fixed currency
        // suffix is added. For example, 349.9 is shown as 349.
        priceTextView.setText((int) order.order_fact_sum + " руб.");
        fromTextView.setText(order.order_src_address);
        toTextView.setText(order.order_dst_address);
        comfortTextView.setText(order.getComfortString());
        paywayTextView.setText(order.getPaywayString());
    }

    @OnClick(R.id.backButton)
    public void back() {
        finish();
    }
}
