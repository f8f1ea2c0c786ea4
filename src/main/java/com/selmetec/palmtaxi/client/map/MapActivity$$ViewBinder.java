/*
 * Connects MapActivity's annotated view fields and click handlers to the views of its layout. bind
 * looks up each id through the Finder and casts the view into the matching field. For clickable
 * views it also attaches a ButterKnife DebouncingOnClickListener that calls one handler method on
 * the target. unbind nulls the same fields again. bind can only succeed after the layout holding
 * these ids is set, which MapActivity does just before calling ButterKnife.bind.
 */
package com.selmetec.palmtaxi.client.map;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class MapActivity$$ViewBinder<T extends MapActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A single local view is reused for every lookup. findRequiredView fails with an error naming
   * the description string when the id is absent from source, so every view listed here must exist
   * in the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map_view, "field 'mapView'");
    // This view carries both a field and a click method, which is why its description names both.
    // The field is cast first, then the listener is attached to the same view.
    view = finder.findRequiredView(source, R.id.navigate_floating_action_button, "field 'navigateFloatingActionButton' and method 'centerMapOnMe'");
    target.navigateFloatingActionButton = finder.castView(view, R.id.navigate_floating_action_button, "field 'navigateFloatingActionButton'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
    // main-thread post. A quick double tap therefore calls centerMapOnMe only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.centerMapOnMe();
      }
    });
    view = finder.findRequiredView(source, R.id.orderButton, "field 'orderButton'");
    target.orderButton = finder.castView(view, R.id.orderButton, "field 'orderButton'");
    view = finder.findRequiredView(source, R.id.bubbleLayout, "field 'bubbleLinearLayout'");
    target.bubbleLinearLayout = finder.castView(view, R.id.bubbleLayout, "field 'bubbleLinearLayout'");
    view = finder.findRequiredView(source, R.id.addressTextView, "field 'addressTextView'");
    target.addressTextView = finder.castView(view, R.id.addressTextView, "field 'addressTextView'");
    view = finder.findRequiredView(source, R.id.areaTextView, "field 'areaTextView'");
    target.areaTextView = finder.castView(view, R.id.areaTextView, "field 'areaTextView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.sideMenu, "field 'sideMenu'");
    target.sideMenu = finder.castView(view, R.id.sideMenu, "field 'sideMenu'");
    view = finder.findRequiredView(source, R.id.menuClientTextView, "field 'menuClientTextView'");
    target.menuClientTextView = finder.castView(view, R.id.menuClientTextView, "field 'menuClientTextView'");
    view = finder.findRequiredView(source, R.id.menuPhoneTextView, "field 'menuPhoneTextView'");
    target.menuPhoneTextView = finder.castView(view, R.id.menuPhoneTextView, "field 'menuPhoneTextView'");
    view = finder.findRequiredView(source, R.id.menuBonusTextView, "field 'menuBonusTextView'");
    target.menuBonusTextView = finder.castView(view, R.id.menuBonusTextView, "field 'menuBonusTextView'");
    view = finder.findRequiredView(source, R.id.menuItemsList, "field 'menuItemsList'");
    target.menuItemsList = finder.castView(view, R.id.menuItemsList, "field 'menuItemsList'");
    view = finder.findRequiredView(source, R.id.tooltipTextView, "field 'tooltipTextView'");
    target.tooltipTextView = finder.castView(view, R.id.tooltipTextView, "field 'tooltipTextView'");
    view = finder.findRequiredView(source, R.id.errorTextView, "field 'errorTextView'");
    target.errorTextView = finder.castView(view, R.id.errorTextView, "field 'errorTextView'");
    view = finder.findRequiredView(source, R.id.address_relativeLayout, "field 'addressLayout' and method 'onAddressLookupClick'");
    target.addressLayout = finder.castView(view, R.id.address_relativeLayout, "field 'addressLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddressLookupClick();
      }
    });
    // From here on the views are bound only to methods, so they get a listener but no field on the
    // target.
    view = finder.findRequiredView(source, R.id.menuButton, "method 'showMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showMenu();
      }
    });
    view = finder.findRequiredView(source, R.id.accurateImageView, "method 'onAccurateAddressClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAccurateAddressClick();
      }
    });
    view = finder.findRequiredView(source, R.id.favoriteButton, "method 'onFavoriteClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFavoriteClick();
      }
    });
    view = finder.findRequiredView(source, R.id.logoutButton, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logout();
      }
    });
  }

  /**
   * Clears the fifteen fields that bind assigned. The click listeners stay on their views, so
   * those views keep a reference to the target until the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.navigateFloatingActionButton = null;
    target.orderButton = null;
    target.bubbleLinearLayout = null;
    target.addressTextView = null;
    target.areaTextView = null;
    target.progressBar = null;
    target.sideMenu = null;
    target.menuClientTextView = null;
    target.menuPhoneTextView = null;
    target.menuBonusTextView = null;
    target.menuItemsList = null;
    target.tooltipTextView = null;
    target.errorTextView = null;
    target.addressLayout = null;
  }
}
