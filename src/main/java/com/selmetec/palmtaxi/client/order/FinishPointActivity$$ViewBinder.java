/*
 * Connects FinishPointActivity to the views in its layout and to its click handlers. bind looks up
 * each view by id through the finder, casts it into the matching field of the target, and gives
 * four views debouncing click listeners that call the activity's handler methods. unbind sets the
 * nine view fields back to null. The listeners stay attached to their views.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class FinishPointActivity$$ViewBinder<T extends com.selmetec.palmtaxi.client.order.FinishPointActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted description when the id is absent from
   * source, so a layout without any of these thirteen ids stops binding at that lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is needed only until it is stored or
    // given its listener.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.map_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map_view, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.addressLayout, "field 'addressRelativeLayout'");
    target.addressRelativeLayout = finder.castView(view, R.id.addressLayout, "field 'addressRelativeLayout'");
    view = finder.findRequiredView(source, R.id.addressTextView, "field 'addressTextView'");
    target.addressTextView = finder.castView(view, R.id.addressTextView, "field 'addressTextView'");
    view = finder.findRequiredView(source, R.id.areaTextView, "field 'areaTextView'");
    target.areaTextView = finder.castView(view, R.id.areaTextView, "field 'areaTextView'");
    view = finder.findRequiredView(source, R.id.autocompleteTextView, "field 'autoCompleteTextView'");
    target.autoCompleteTextView = finder.castView(view, R.id.autocompleteTextView, "field 'autoCompleteTextView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.bubbleLayout, "field 'bubbleLayout'");
    target.bubbleLayout = finder.castView(view, R.id.bubbleLayout, "field 'bubbleLayout'");
    view = finder.findRequiredView(source, R.id.autocompleteLayout, "field 'autocompleteLayout'");
    target.autocompleteLayout = finder.castView(view, R.id.autocompleteLayout, "field 'autocompleteLayout'");
    // The back image gets a listener but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.backImageView, "method 'onBackClick'");
    // The debouncing listener filters rapid repeat clicks, so a double tap runs onBackClick once
    // rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.accurateImageView, "method 'onAccurateAddressClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAccurateAddressClick();
      }
    });
    view = finder.findRequiredView(source, R.id.favoriteButton, "method 'onFavoriteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onFavoriteClick();
      }
    });
  }

  /**
   * Only fields are cleared here. Listeners set in bind keep their reference to the target for as
   * long as the views exist.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mapView = null;
    target.addressRelativeLayout = null;
    target.addressTextView = null;
    target.areaTextView = null;
    target.autoCompleteTextView = null;
    target.progressBar = null;
    target.bubbleLayout = null;
    target.autocompleteLayout = null;
  }
}
