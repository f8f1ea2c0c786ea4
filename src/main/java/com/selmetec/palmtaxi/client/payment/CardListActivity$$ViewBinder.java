/*
 * Connects CardListActivity to its layout. bind looks up the toolbar and card list by id and casts
 * them into the activity's fields, and it makes the add button call addNewCard. unbind clears
 * those two fields. bind must run after the layout is set, because findRequiredView fails with the
 * given description when an id is missing.
 */
package com.selmetec.palmtaxi.client.payment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

/**
 * CardListActivity$$ViewBinder bind the view and target to view.
 */
public class CardListActivity$$ViewBinder<T extends CardListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.cardsListView, "field 'cardsListView'");
    target.cardsListView = finder.castView(view, R.id.cardsListView, "field 'cardsListView'");
    view = finder.findRequiredView(source, R.id.addCardButton, "method 'addNewCard'");
    // The debouncing listener ignores clicks that follow one another too quickly, so a double tap
    // opens one NewCardActivity, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addNewCard();
        }
      });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.cardsListView = null;
  }
}
