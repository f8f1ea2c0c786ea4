/*
 * Connects NotFoundActivity to its layout. bind looks up each required view by id in the source,
 * casts it to the field's type and assigns it to the activity. It then attaches click listeners
 * that call the activity's addToQueueClick and onSearchAgainClick. unbind clears the eight view
 * fields, while the click listeners stay on the views. The fields are written directly, so they
 * must be visible from this package.
 */
package com.selmetec.palmtaxi.client.trip;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class NotFoundActivity$$ViewBinder<T extends NotFoundActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text names the field or method in the error raised when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.seekbar, "field 'seekbar'");
    target.seekbar = finder.castView(view, R.id.seekbar, "field 'seekbar'");
    view = finder.findRequiredView(source, R.id.seekbarValue, "field 'seekbarValue'");
    target.seekbarValue = finder.castView(view, R.id.seekbarValue, "field 'seekbarValue'");
    view = finder.findRequiredView(source, R.id.lifetymeLayout, "field 'lifetymeLayout'");
    target.lifetymeLayout = finder.castView(view, R.id.lifetymeLayout, "field 'lifetymeLayout'");
    view = finder.findRequiredView(source, R.id.dummyImageView, "field 'dummyImageView'");
    target.dummyImageView = finder.castView(view, R.id.dummyImageView, "field 'dummyImageView'");
    view = finder.findRequiredView(source, R.id.radio_comfort, "field 'comfortButton'");
    target.comfortButton = finder.castView(view, R.id.radio_comfort, "field 'comfortButton'");
    // The id spelling radio_ecomon must match the layout, while the field it fills is
    // economButton.
    view = finder.findRequiredView(source, R.id.radio_ecomon, "field 'economButton'");
    target.economButton = finder.castView(view, R.id.radio_ecomon, "field 'economButton'");
    view = finder.findRequiredView(source, R.id.radio_business, "field 'businessButton'");
    target.businessButton = finder.castView(view, R.id.radio_business, "field 'businessButton'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one has been
    // handled, so a double tap does not open two queue screens or start two searches.
    view = finder.findRequiredView(source, R.id.queueLinearLayout, "method 'addToQueueClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addToQueueClick();
      }
    });
    view = finder.findRequiredView(source, R.id.againButton, "method 'onSearchAgainClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchAgainClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.seekbar = null;
    target.seekbarValue = null;
    target.lifetymeLayout = null;
    target.dummyImageView = null;
    target.comfortButton = null;
    target.economButton = null;
    target.businessButton = null;
  }
}
