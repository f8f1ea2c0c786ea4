/*
 * Connects QueueActivity to its layout. bind looks up the toolbar, the seekbar and its value label
 * by id, assigns them to the activity's fields, and sends clicks on queueButton to onClick after
 * filtering out repeat clicks. unbind nulls the three fields but leaves the click listener in
 * place.
 */
package com.selmetec.palmtaxi.client.trip;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class QueueActivity$$ViewBinder<T extends QueueActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with a message naming the field if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.seekbar, "field 'seekbar'");
    target.seekbar = finder.castView(view, R.id.seekbar, "field 'seekbar'");
    view = finder.findRequiredView(source, R.id.seekbarValue, "field 'seekbarValue'");
    target.seekbarValue = finder.castView(view, R.id.seekbarValue, "field 'seekbarValue'");
    view = finder.findRequiredView(source, R.id.queueButton, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.seekbar = null;
    target.seekbarValue = null;
  }
}
