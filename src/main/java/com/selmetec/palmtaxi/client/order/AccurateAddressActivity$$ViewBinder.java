/*
 * Binds the address-refinement screen to its target. bind finds each required view in source,
 * casts it to the target field's type, and stores the toolbar, map, address label, four edit
 * fields, header image and header text. It then attaches debounced listeners that send the back
 * and favourite buttons to target.back and target.onFavoriteClick. unbind clears the nine view
 * fields but leaves the listeners on the views. The quoted string names the field or method in the
 * error raised when a view is missing or has the wrong type.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;
import com.androidmapsextensions.MapView;

public class AccurateAddressActivity$$ViewBinder<T extends AccurateAddressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup here is required, so a layout without any one of these ids fails inside bind
    // before any later field is set.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.addressTextView, "field 'addressTextView'");
    target.addressTextView = finder.castView(view, R.id.addressTextView, "field 'addressTextView'");
    view = finder.findRequiredView(source, R.id.buildEditText, "field 'buildEditText'");
    target.buildEditText = finder.castView(view, R.id.buildEditText, "field 'buildEditText'");
    view = finder.findRequiredView(source, R.id.partEditText, "field 'partEditText'");
    target.partEditText = finder.castView(view, R.id.partEditText, "field 'partEditText'");
    view = finder.findRequiredView(source, R.id.d1EditText, "field 'd1EditText'");
    target.d1EditText = finder.castView(view, R.id.d1EditText, "field 'd1EditText'");
    view = finder.findRequiredView(source, R.id.d2EditText, "field 'd2EditText'");
    target.d2EditText = finder.castView(view, R.id.d2EditText, "field 'd2EditText'");
    view = finder.findRequiredView(source, R.id.headerImageView, "field 'headerImageView'");
    target.headerImageView = finder.castView(view, R.id.headerImageView, "field 'headerImageView'");
    view = finder.findRequiredView(source, R.id.headerTextView, "field 'headerTextView'");
    target.headerTextView = finder.castView(view, R.id.headerTextView, "field 'headerTextView'");
    // The back button goes to target.back, which either returns a result and finishes or shows a
    // prompt.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    // The debouncing listener ignores a click that follows right after another one, so two fast
    // taps do not start two favourite pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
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
   * Only the view fields are cleared; the listeners set in bind stay attached.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mapView = null;
    target.addressTextView = null;
    target.buildEditText = null;
    target.partEditText = null;
    target.d1EditText = null;
    target.d2EditText = null;
    target.headerImageView = null;
    target.headerTextView = null;
  }
}
