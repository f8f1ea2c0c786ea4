/*
 * Wires the views of a TripActivity layout into the activity's fields and click handlers, and
 * clears those fields again. bind looks up each view by resource id through the Finder, casts it
 * to the field's type and stores it on the target. Four views also get click listeners that
 * forward to onFinish, onCancel, sendSMS and callDriver. unbind sets the stored fields back to
 * null.
 */
package com.selmetec.palmtaxi.client.trip;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

/**
 * T may be TripActivity or a subclass; the fields assigned below are reached directly, so they
 * must stay visible to this class in the same package.
 */
public class TripActivity$$ViewBinder<T extends com.selmetec.palmtaxi.client.trip.TripActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in. A missing id makes the lookup fail with its
   * description naming the field or method, so bind must run after the content view is set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.map_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map_view, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.radarImageView, "field 'radarImageView'");
    target.radarImageView = finder.castView(view, R.id.radarImageView, "field 'radarImageView'");
    view = finder.findRequiredView(source, R.id.tooltipView, "field 'tooltipView'");
    target.tooltipView = finder.castView(view, R.id.tooltipView, "field 'tooltipView'");
    view = finder.findRequiredView(source, R.id.finishLayout, "field 'finishLayout'");
    target.finishLayout = finder.castView(view, R.id.finishLayout, "field 'finishLayout'");
    // filler is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.filler, "field 'filler'");
    target.filler = view;
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.ratingBar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.bonusInfoTextView, "field 'bonusInfoTextView'");
    target.bonusInfoTextView = finder.castView(view, R.id.bonusInfoTextView, "field 'bonusInfoTextView'");
    view = finder.findRequiredView(source, R.id.driverBubble, "field 'driverBubble'");
    target.driverBubble = finder.castView(view, R.id.driverBubble, "field 'driverBubble'");
    view = finder.findRequiredView(source, R.id.driverNameTextView, "field 'driverNameTextView'");
    target.driverNameTextView = finder.castView(view, R.id.driverNameTextView, "field 'driverNameTextView'");
    view = finder.findRequiredView(source, R.id.driverSurnameTextView, "field 'driverSurnameTextView'");
    target.driverSurnameTextView = finder.castView(view, R.id.driverSurnameTextView, "field 'driverSurnameTextView'");
    // One lookup serves both the finishButton field and the onFinish click, which is why the
    // description names both.
    view = finder.findRequiredView(source, R.id.finishButton, "field 'finishButton' and method 'onFinish'");
    target.finishButton = finder.castView(view, R.id.finishButton, "field 'finishButton'");
    // The debouncing listener drops a further click that comes before the main looper has run the
    // re-enable step posted by the previous one, so a double tap does not run onFinish twice in a
    // row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFinish();
        }
      });
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'onCancel'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCancel();
        }
      });
    view = finder.findRequiredView(source, R.id.notificationView, "field 'notificationView'");
    target.notificationView = finder.castView(view, R.id.notificationView, "field 'notificationView'");
    // The field infoBubble is filled from the queueBubble id; the names differ, so trace it by id.
    view = finder.findRequiredView(source, R.id.queueBubble, "field 'infoBubble'");
    target.infoBubble = finder.castView(view, R.id.queueBubble, "field 'infoBubble'");
    view = finder.findRequiredView(source, R.id.infoImageView, "field 'infoImageView'");
    target.infoImageView = finder.castView(view, R.id.infoImageView, "field 'infoImageView'");
    view = finder.findRequiredView(source, R.id.infoHeader, "field 'infoHeader'");
    target.infoHeader = finder.castView(view, R.id.infoHeader, "field 'infoHeader'");
    view = finder.findRequiredView(source, R.id.infoText, "field 'infoTextView'");
    target.infoTextView = finder.castView(view, R.id.infoText, "field 'infoTextView'");
    // The SMS and call icons have no fields; only their listeners are attached, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.smsImageView, "method 'sendSMS'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendSMS();
        }
      });
    view = finder.findRequiredView(source, R.id.callImageView, "method 'callDriver'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.callDriver();
        }
      });
  }

  /**
   * Only the eighteen fields are nulled. Click listeners stay on the views and still hold target,
   * so a click after unbind still calls its method.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mapView = null;
    target.radarImageView = null;
    target.tooltipView = null;
    target.finishLayout = null;
    target.filler = null;
    target.ratingBar = null;
    target.bonusInfoTextView = null;
    target.driverBubble = null;
    target.driverNameTextView = null;
    target.driverSurnameTextView = null;
    target.finishButton = null;
    target.cancelButton = null;
    target.notificationView = null;
    target.infoBubble = null;
    target.infoImageView = null;
    target.infoHeader = null;
    target.infoTextView = null;
  }
}
