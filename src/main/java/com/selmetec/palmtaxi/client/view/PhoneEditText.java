package com.selmetec.palmtaxi.client.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Phone number field holding the ten national digits, without the country prefix. It reports
 * every edit, and the number once all ten digits are in.
 */
public class PhoneEditText extends EditText {

    private static final int NUMBER_LENGTH = 10;

    public interface OnPhoneEnteredListener {
        void onPhoneEntered(String phoneNumber);

        void onTextChanged(CharSequence text);
    }

    private OnPhoneEnteredListener listener;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(NUMBER_LENGTH)});
    }

    public void setOnPhoneEnteredListener(OnPhoneEnteredListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the superclass constructor, before any listener can be set.
        if (listener != null) {
            listener.onTextChanged(text);
            if (text.length() == NUMBER_LENGTH) {
                listener.onPhoneEntered(text.toString());
            }
        }
    }
}
