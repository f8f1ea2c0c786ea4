/*
 * Looks up the toolbar, the phone and wrong-code labels and the PIN entry view by id and assigns
 * them into the confirmation activity's fields. It also attaches a click handler on the resend
 * label that calls the activity's sendAgain. unbind clears the four view fields.
 */
package com.selmetec.palmtaxi.client.auth;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.pinenterview.PinCodeView;

public class ConfirmActivity$$ViewBinder<T extends com.selmetec.palmtaxi.client.auth.ConfirmActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.phone_number_text_view, "field 'phoneNumberTextView'");
        target.phoneNumberTextView = (TextView) finder.castView(view, R.id.phone_number_text_view, "field 'phoneNumberTextView'");
        view = finder.findRequiredView(source, R.id.wrong_code_text_view, "field 'wrongCodeTextView'");
        target.wrongCodeTextView = (TextView) finder.castView(view, R.id.wrong_code_text_view, "field 'wrongCodeTextView'");
        view = finder.findRequiredView(source, R.id.pin_code_view, "field 'pinCodeView'");
        target.pinCodeView = (PinCodeView) finder.castView(view, R.id.pin_code_view, "field 'pinCodeView'");
        // The resend label is located only to attach a click handler, so no field receives it.
        view = finder.findRequiredView(source, R.id.send_again_textView, "method 'sendAgain'");
        // ButterKnife's debouncing listener keeps rapid repeated taps from each triggering
        // sendAgain, and with it a new code request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.sendAgain();
            }
        });
    }

    /**
     * Only the four field references are cleared here; the click listener stays attached to the
     * resend view.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.phoneNumberTextView = null;
        target.wrongCodeTextView = null;
        target.pinCodeView = null;
    }

}
