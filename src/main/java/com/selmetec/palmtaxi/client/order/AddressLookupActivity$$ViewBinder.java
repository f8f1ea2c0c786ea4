/*
 * Connects the address lookup screen's views to its fields and its back handler. bind finds each
 * required view by id in the source, casts it to the field's type and stores it on the target,
 * then forwards clicks on the back image to onBackClick. unbind clears the two view fields again.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.view.DelayAutoCompleteTextView;

public class AddressLookupActivity$$ViewBinder<T extends AddressLookupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises if the layout has no
    // view with this id.
    view = finder.findRequiredView(source, R.id.autocompleteTextView, "field 'autoCompleteTextView'");
    target.autoCompleteTextView = finder.<DelayAutoCompleteTextView>castView(view, R.id.autocompleteTextView, "field 'autoCompleteTextView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.<ProgressBar>castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.backImageView, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onBackClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.autoCompleteTextView = null;
    target.progressBar = null;
  }
}
