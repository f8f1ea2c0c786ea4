/*
 * Shows one modal notification panel whose content switches between three styles: a
 * driver-assigned card with the order's driver and car, a not-found message with a done button,
 * and a payment method chooser. Construction inflates the layout and binds the child fields; after
 * that, the style methods, text setters and listener setters fill and toggle those children. The
 * payment chooser keeps its choice in a radio group, and getSelectedPayway and setSelectedPayway
 * convert between that group and the strings "card", "bonus" and "cash". Each style method sets
 * only what it touches, so whatever an earlier style changed stays until another call overrides
 * it.
 */
package com.selmetec.palmtaxi.client.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.utils.SoundManager;
import com.selmetec.palmtaxi.sdk.Order;

/**
 * View, который используется для отображения модальных диалогов:
 * извещений, что машина найдена, не найдена, не выбран способ оплаты и т.д.
 */

public class NotificationView extends LinearLayout {

    @Bind(R.id.captionTextView)
    TextView captionTextView;

    @Bind(R.id.messageTextView)
    TextView messageTextView;

    @Bind(R.id.orderInfoLayout)
    RelativeLayout orderInfoLayout;

    @Bind(R.id.paywayFrame)
    FrameLayout paywayFrame;

    @Bind(R.id.paywayRadioGroup)
    RadioGroup paywayRadioGroup;

    @Bind(R.id.bonusRadioButton)
    RadioButton bonusRadioButton;

    @Bind(R.id.bonusTextView)
    TextView bonusTextView;

    @Bind(R.id.cardRadioButton)
    RadioButton cardRadioButton;

    @Bind(R.id.cardTextView)
    RelativeLayout cardTextView;

    @Bind(R.id.addCardButton)
    ImageButton addCardButton;

    @Bind(R.id.cardDetailTextView)
    TextView cardDetailTextView;

    @Bind(R.id.bonusDetailTextView)
    TextView bonusDetailTextView;

    @Bind(R.id.cashRadioButton)
    RadioButton cashRadioButton;

    @Bind(R.id.driverTextView)
    TextView driverTextView;

    @Bind(R.id.carTextView)
    TextView carTextView;

    @Bind(R.id.iconImageView)
    ImageView iconImageView;

    @Bind(R.id.dummyFrame)
    FrameLayout dummyFrame;

    @Bind(R.id.doneButton)
    Button doneButton;

    /**
     * Left null until setSoundManager is called; playSound does nothing while it is null.
     */
    private SoundManager soundManager = null;

    public NotificationView(Context context) {
        super(context);
        this.init(context);
    }

    public NotificationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init(context);
    }

    /**
     * Inflates the layout directly into this view, so its children become this view's own
     * children, and then binds the fields. In the layout editor binding is skipped, which leaves
     * every bound field null, so any setter called there would throw NullPointerException.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_notification, this);
        if (!isInEditMode())
            ButterKnife.bind(this);
    }

    private void playSound() {
        if (this.soundManager != null)
            this.soundManager.play(R.raw.button);
    }

    public void setSoundManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    /**
     * setCaption and setMessage overwrite the text a style method set, so call them after the
     * style method to keep custom text.
     */
    public void setCaption(String caption) {
        this.captionTextView.setText(caption);
    }

    public void setMessage(String message) {
        this.messageTextView.setText(message);
    }

    /**
     * Overridden so the listener is attached to the done button only; the view itself gets no
     * click listener.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.doneButton.setOnClickListener(onClickListener);
    }

    public void setOnAddCardListener(OnClickListener onClickListener) {
        this.addCardButton.setOnClickListener(onClickListener);
    }





    /**
     * Reads driver_name, car_model and car_number from the order, so order must be non-null; the
     * car goes on two lines, model above number. It changes neither the done button nor the payway
     * frame, so those stay as an earlier call left them.
     */
    public void setAssignedDisplayStyle(Order order) {
        orderInfoLayout.setVisibility(View.VISIBLE);
        captionTextView.setText(R.string.notification_queue_assigned_caption);
        messageTextView.setText(R.string.notification_queue_assigned_message);
        this.iconImageView.setImageResource(R.drawable.notification_assign);
        driverTextView.setText(order.driver_name);
        carTextView.setText(order.car_model + "\n" + order.car_number);
    }

    /**
     * Hides the order block and forces the done button visible; the payway frame is not hidden
     * here.
     */
    public void setNotFoundDisplayStyle() {
        this.iconImageView.setImageResource(R.drawable.notification_fail);
        orderInfoLayout.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        captionTextView.setText(R.string.notification_queue_timeout_caption);
        messageTextView.setText(R.string.notification_queue_timeout_message);
    }


    /**
     * When allowMixPayment is true, the bonus and card radio buttons are shown and bonusTextView
     * and cardTextView are gone; when false, it is the reverse. The same light grey fills the
     * message and dummy frame backgrounds, and the done button gets the payway label. None of the
     * other style methods resets these.
     */
    public void setPaywayDisplayStyle(boolean allowMixPayment) {
        iconImageView.setImageResource(R.drawable.icon_payway);
        captionTextView.setText(R.string.notification_payway_caption);
        messageTextView.setText(R.string.notification_payway_message);
        this.doneButton.setText(R.string.notification_payway_done);
        int color = Color.parseColor("#f4f4f4");
        this.messageTextView.setBackgroundColor(color);
        this.dummyFrame.setBackgroundColor(color);
        bonusRadioButton.setVisibility(allowMixPayment ? View.VISIBLE : View.GONE);
        cardRadioButton.setVisibility(allowMixPayment ? View.VISIBLE : View.GONE);
        bonusTextView.setVisibility(allowMixPayment ? View.GONE : View.VISIBLE);
        cardTextView.setVisibility(allowMixPayment ? View.GONE : View.VISIBLE);
        paywayFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Plain text setters for the card and bonus detail lines; they do not change any visibility.
     */
    public void setCardDetail(String card) {
        cardDetailTextView.setText(card);
    }

    public void setBonusDetail(String bonus) {
        bonusDetailTextView.setText(bonus);
    }

    /**
     * Maps the group's checked id to a string. It falls back to "cash" when nothing is checked
     * (the group reports -1) or the id matches none of the three buttons. For example, a checked
     * cardRadioButton gives "card".
     */
    public String getSelectedPayway() {
        String payway = "cash";
        switch (paywayRadioGroup.getCheckedRadioButtonId()) {
            case R.id.cardRadioButton:
                payway = "card";
                break;
            case R.id.bonusRadioButton:
                payway = "bonus";
                break;
            case R.id.cashRadioButton:
                payway = "cash";
                break;
        }
        return payway;
    }

    /**
     * Inverse of getSelectedPayway; checking one button in the group unchecks the others. Any
     * string other than the three known ones leaves the selection unchanged, and a null payway
     * throws NullPointerException from the string switch.
     */
    public void setSelectedPayway(String payway) {
        switch (payway) {
            case "card":
                cardRadioButton.setChecked(true);
                break;
            case "bonus":
                bonusRadioButton.setChecked(true);
                break;
            case "cash":
                cashRadioButton.setChecked(true);
                break;
        }
    }

}
