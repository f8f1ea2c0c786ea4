/*
 * Looks up the toolbar container, the address label and the four address-detail inputs by id and
 * assigns them into the favorite editing activity's fields. It also attaches a click handler on
 * the back button that calls the activity's back method. unbind clears every field it assigned,
 * leaving the click listener on the button.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class EditFavoriteActivity$$ViewBinder<T extends com.selmetec.palmtaxi.client.favorites.EditFavoriteActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The toolbar id is cast to RelativeLayout here, so the layout must use that type for this
        // id or the cast check fails.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (RelativeLayout) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.addressTextView, "field 'addressTextView'");
        target.addressTextView = (TextView) finder.castView(view, R.id.addressTextView, "field 'addressTextView'");
        // The four inputs are each bound by id into separate fields, and EditFavoriteActivity
        // fills them from address components 1 to 4.
        view = finder.findRequiredView(source, R.id.buildEditText, "field 'buildEditText'");
        target.buildEditText = (EditText) finder.castView(view, R.id.buildEditText, "field 'buildEditText'");
        view = finder.findRequiredView(source, R.id.partEditText, "field 'partEditText'");
        target.partEditText = (EditText) finder.castView(view, R.id.partEditText, "field 'partEditText'");
        view = finder.findRequiredView(source, R.id.d1EditText, "field 'd1EditText'");
        target.d1EditText = (EditText) finder.castView(view, R.id.d1EditText, "field 'd1EditText'");
        view = finder.findRequiredView(source, R.id.d2EditText, "field 'd2EditText'");
        target.d2EditText = (EditText) finder.castView(view, R.id.d2EditText, "field 'd2EditText'");
        // The back button is located only to attach its handler and is not stored in any field.
        view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
        // The debouncing listener stops rapid repeated taps from each calling back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View p0
            ) {
                target.back();
            }
        });
    }

    /**
     * Clears the six view references assigned in bind; the back button was never stored, so it has
     * nothing to clear.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.addressTextView = null;
        target.buildEditText = null;
        target.partEditText = null;
        target.d1EditText = null;
        target.d2EditText = null;
    }

}
