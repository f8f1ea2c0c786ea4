/*
 * Finds each of SaveFavoriteActivity's bound views by id, failing if a required view is missing,
 * and wires a debounced click on the back button to back(). unbind clears the three view fields
 * but leaves the click listener attached.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class SaveFavoriteActivity$$ViewBinder<T extends SaveFavoriteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.descriptionEditText, "field 'descriptionEditText'");
    target.descriptionEditText = finder.castView(view, R.id.descriptionEditText, "field 'descriptionEditText'");
    view = finder.findRequiredView(source, R.id.addressTextView, "field 'addressTextView'");
    target.addressTextView = finder.castView(view, R.id.addressTextView, "field 'addressTextView'");
    // The back button is looked up only to attach the listener and is not kept in a field.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.descriptionEditText = null;
    target.addressTextView = null;
  }
}
