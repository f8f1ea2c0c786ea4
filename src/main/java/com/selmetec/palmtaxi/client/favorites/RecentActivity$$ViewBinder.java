/*
 * Finds each of RecentActivity's bound views by id, failing if a required view is missing, and
 * wires a debounced click on the back image to back(). unbind clears the three view fields but
 * leaves the click listener on the view.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class RecentActivity$$ViewBinder<T extends RecentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.autocompleteTextView, "field 'autoCompleteTextView'");
    target.autoCompleteTextView = finder.castView(view, R.id.autocompleteTextView, "field 'autoCompleteTextView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // The back image is only looked up to attach the listener; it is not stored in any field, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.backImageView, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.autoCompleteTextView = null;
    target.progressBar = null;
    target.listView = null;
  }
}
