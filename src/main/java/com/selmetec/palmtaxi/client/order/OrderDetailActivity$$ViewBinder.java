/*
 * Connects an OrderDetailActivity to its layout by way of ButterKnife. bind looks up each required
 * view in source by its id, casts it into the matching field on the target, and attaches
 * debouncing click listeners that call the target's handler methods. unbind clears only the view
 * fields and leaves the listeners on the views. Since findRequiredView fails when an id is absent,
 * the layout has to contain every id used here.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class OrderDetailActivity$$ViewBinder<T extends OrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup passes a description of the field or method, which ButterKnife uses in its
    // error message if the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.moneyTextView, "field 'moneyTextView'");
    target.moneyTextView = finder.castView(view, R.id.moneyTextView, "field 'moneyTextView'");
    view = finder.findRequiredView(source, R.id.addressFromTextView, "field 'addressFromTextView'");
    target.addressFromTextView = finder.castView(view, R.id.addressFromTextView, "field 'addressFromTextView'");
    view = finder.findRequiredView(source, R.id.addressToTextView, "field 'addressToTextView'");
    target.addressToTextView = finder.castView(view, R.id.addressToTextView, "field 'addressToTextView'");
    // The go button is both stored in a field and given a click handler, so one lookup serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.goButton, "field 'goButton' and method 'onButtonGoClick'");
    target.goButton = finder.castView(view, R.id.goButton, "field 'goButton'");
    // DebouncingOnClickListener ignores a second click that arrives right after the first, so a
    // double tap does not call onButtonGoClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonGoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.dotsLayout, "field 'dotsLayout'");
    target.dotsLayout = finder.castView(view, R.id.dotsLayout, "field 'dotsLayout'");
    view = finder.findRequiredView(source, R.id.notificationView, "field 'notificationView'");
    target.notificationView = finder.castView(view, R.id.notificationView, "field 'notificationView'");
    // The back button and the two precise-address icons get click handlers only and no field, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.ivr12, "method 'onAccurateFromAddressClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAccurateFromAddressClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ivr22, "method 'onAccurateToAddressClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAccurateToAddressClick();
      }
    });
  }

  /**
   * Clears the eight fields that bind assigned so the activity no longer keeps references to its
   * views. The click listeners stay attached.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.moneyTextView = null;
    target.addressFromTextView = null;
    target.addressToTextView = null;
    target.goButton = null;
    target.viewPager = null;
    target.dotsLayout = null;
    target.notificationView = null;
  }
}
