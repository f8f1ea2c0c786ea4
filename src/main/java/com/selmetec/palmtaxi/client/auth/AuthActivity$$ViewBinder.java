/*
 * Looks up the phone entry field and the invalid-number label by resource id in the source view
 * hierarchy and assigns them straight into the activity's package-private fields; unbind clears
 * both.
 */
package com.selmetec.palmtaxi.client.auth;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.view.PhoneEditText;

public class AuthActivity$$ViewBinder<T extends com.selmetec.palmtaxi.client.auth.AuthActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout, so a missing view stops binding here.
        view = finder.findRequiredView(source, R.id.phone_number_editText, "field 'phoneEditText'");
        target.phoneEditText = (PhoneEditText) finder.castView(view, R.id.phone_number_editText, "field 'phoneEditText'");
        view = finder.findRequiredView(source, R.id.invalid_number_text_view, "field 'invalidNumberTextView'");
        target.invalidNumberTextView = (TextView) finder.castView(view, R.id.invalid_number_text_view, "field 'invalidNumberTextView'");
    }

    @Override public void unbind(T target) {
        // Dropping the references means the activity no longer holds the views after unbinding.
        target.phoneEditText = null;
        target.invalidNumberTextView = null;
    }

}
