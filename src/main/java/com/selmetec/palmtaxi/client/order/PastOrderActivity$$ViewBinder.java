/*
 * Binds the past-order screen's five text fields and its back button to a PastOrderActivity by way
 * of ButterKnife. bind looks up each required view in source, casts it into the matching field,
 * and makes the back button call back through a debouncing listener. unbind nulls the five fields
 * and leaves the listener on the back button.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class PastOrderActivity$$ViewBinder<T extends PastOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.priceTextView, "field 'priceTextView'");
    target.priceTextView = finder.castView(view, R.id.priceTextView, "field 'priceTextView'");
    view = finder.findRequiredView(source, R.id.fromTextView, "field 'fromTextView'");
    target.fromTextView = finder.castView(view, R.id.fromTextView, "field 'fromTextView'");
    view = finder.findRequiredView(source, R.id.toTextView, "field 'toTextView'");
    target.toTextView = finder.castView(view, R.id.toTextView, "field 'toTextView'");
    view = finder.findRequiredView(source, R.id.comfortTextView, "field 'comfortTextView'");
    target.comfortTextView = finder.castView(view, R.id.comfortTextView, "field 'comfortTextView'");
    view = finder.findRequiredView(source, R.id.paywayTextView, "field 'paywayTextView'");
    target.paywayTextView = finder.castView(view, R.id.paywayTextView, "field 'paywayTextView'");
    // The back button gets only a click handler and no field, which is why unbind does not list
    // it.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.back();
      }
    });
  }

  /**
   * Clears only the view fields, so the activity stops holding its views after it is unbound.
   */
  @Override public void unbind(T target) {
    target.priceTextView = null;
    target.fromTextView = null;
    target.toTextView = null;
    target.comfortTextView = null;
    target.paywayTextView = null;
  }
}
