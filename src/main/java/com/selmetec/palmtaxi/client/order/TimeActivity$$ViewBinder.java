/*
 * Connects TimeActivity's layout. bind stores the time picker in the target and wires the back,
 * cancel and done buttons to back(), cancel() and done(); unbind clears the picker field again.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class TimeActivity$$ViewBinder<T extends TimeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, quoting the description, if the bound layout has no view with
        // this id.
        view = finder.findRequiredView(source, R.id.timePicker, "field 'timePicker'");
        target.timePicker = finder.castView(view, R.id.timePicker, "field 'timePicker'");
        view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
        // Debouncing drops clicks that arrive before the previous one has been handled, so one
        // quick double tap acts only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.cancelButton, "method 'cancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
        view = finder.findRequiredView(source, R.id.doneButton, "method 'done'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.done();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the button listeners stay on their views.
        target.timePicker = null;
    }
}
