/*
 * Connects the promo screen's layout to PromoActivity: bind looks up the toolbar and the promo
 * field by id, stores them in the target's fields, and makes the back button call back(). unbind
 * clears only those two fields.
 */
package com.selmetec.palmtaxi.client.menu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class PromoActivity$$ViewBinder<T extends com.selmetec.palmtaxi.client.menu.PromoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.promoEditText, "field 'promoEditText'");
    target.promoEditText = finder.castView(view, R.id.promoEditText, "field 'promoEditText'");
    // findRequiredView expects each id to be in the layout, and its last argument names the field
    // or method for the error it raises when one is missing.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.promoEditText = null;
  }
}
