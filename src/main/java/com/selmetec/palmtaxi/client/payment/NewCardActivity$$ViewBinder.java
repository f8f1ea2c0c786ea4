/*
 * Connects NewCardActivity to its layout. bind finds each required view by id and stores it in the
 * matching field, attaches text watchers to the expiry and card number fields, and makes the go
 * button call addCard. Each watcher does work only in afterTextChanged, where it hands the field's
 * live Editable to the activity's formatter. unbind clears the six view fields but leaves the
 * watchers and the click listener attached.
 */
package com.selmetec.palmtaxi.client.payment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

/**
 * NewCardActivity$$ViewBinder bind the view and target to view.
 */
public class NewCardActivity$$ViewBinder<T extends NewCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.cardholderEditText, "field 'cardholderEditText'");
    target.cardholderEditText = finder.castView(view, R.id.cardholderEditText, "field 'cardholderEditText'");
    view = finder.findRequiredView(source, R.id.cvcEditText, "field 'cvcEditText'");
    target.cvcEditText = finder.castView(view, R.id.cvcEditText, "field 'cvcEditText'");
    // A single lookup serves both the field and the watcher, as the description string notes.
    view = finder.findRequiredView(source, R.id.expireEditText, "field 'expireEditText' and method 'onCardDateTextChanged'");
    target.expireEditText = finder.castView(view, R.id.expireEditText, "field 'expireEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0, 
        int p1, 
        int p2, 
        int p3
      ) {
      }
      @Override public void beforeTextChanged(
        CharSequence p0, 
        int p1, 
        int p2, 
        int p3
      ) {
      }
      // The Editable passed on is the field's own text, so any change the activity makes to it
      // fires this watcher again.
      @Override public void afterTextChanged(
        Editable p0
      ) {
        target.onCardDateTextChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cardNumberEditText, "field 'cardNumberEditText' and method 'onCardNumberTextChanged'");
    target.cardNumberEditText = finder.castView(view, R.id.cardNumberEditText, "field 'cardNumberEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
        CharSequence p0, 
        int p1, 
        int p2, 
        int p3
      ) {
      }
      @Override public void beforeTextChanged(
        CharSequence p0, 
        int p1, 
        int p2, 
        int p3
      ) {
      }
      @Override public void afterTextChanged(
        Editable p0
      ) {
        // This is the card number counterpart of the expiry watcher above, with the same re-entry
        // behaviour.
        target.onCardNumberTextChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    // The debouncing listener ignores clicks that follow one another too quickly, so a double tap
    // starts a single addCard request.
    view = finder.findRequiredView(source, R.id.buttonGo, "method 'addCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addCard();
        }
      });
  }

  /**
   * Only the field references are dropped; the views keep their listeners, which still point at
   * the activity.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.cardholderEditText = null;
    target.cvcEditText = null;
    target.expireEditText = null;
    target.cardNumberEditText = null;
    target.webView = null;
  }
}
