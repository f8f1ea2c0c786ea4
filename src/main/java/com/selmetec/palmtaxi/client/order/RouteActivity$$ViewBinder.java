/*
 * Connects RouteActivity's layout to its fields and click handlers. bind looks up the map view,
 * the message text and the toolbar and stores them in the target, then wires the back and done
 * buttons to back() and onDone(). unbind clears the three fields again.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;
import com.androidmapsextensions.MapView;

public class RouteActivity$$ViewBinder<T extends RouteActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws, quoting the given description, if the bound layout has no view
        // with this id, so every id listed here must exist in that layout.
        view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
        target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
        view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
        target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
        // DebouncingOnClickListener drops clicks that arrive before it has finished handling the
        // previous one, so a quick double tap reaches back() only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = finder.findRequiredView(source, R.id.doneButton, "method 'onDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDone();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind stay on their views.
        target.mapView = null;
        target.messageTextView = null;
        target.toolbar = null;
    }
}
