/*
 * Connects the share screen's layout to SocialActivity. bind stores the toolbar and the promo text
 * view in the target's fields and gives each button a click listener that calls one share method
 * or back(). unbind clears only the two fields; the listeners stay on the views.
 */
package com.selmetec.palmtaxi.client.menu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class SocialActivity$$ViewBinder<T extends com.selmetec.palmtaxi.client.menu.SocialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.promoTextView, "field 'promoTextView'");
    target.promoTextView = finder.castView(view, R.id.promoTextView, "field 'promoTextView'");
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a fast
    // double tap triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.back();
      }
    });
    // The share buttons below follow the same pattern. Every id must be in the layout, since all
    // of them use findRequiredView, and each listener calls the matching method on the target.
    view = finder.findRequiredView(source, R.id.vkShare, "method 'shareVk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.shareVk();
      }
    });
    view = finder.findRequiredView(source, R.id.twShare, "method 'shareTwitter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.shareTwitter();
      }
    });
    view = finder.findRequiredView(source, R.id.okShare, "method 'shareOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.shareOk();
      }
    });
    view = finder.findRequiredView(source, R.id.fbShare, "method 'shareFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.shareFacebook();
      }
    });
    view = finder.findRequiredView(source, R.id.igShare, "method 'shareInstagram'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.shareInstagram();
      }
    });
    view = finder.findRequiredView(source, R.id.smsShare, "method 'shareSMS'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.shareSMS();
      }
    });
  }

  /**
   * Only the view fields are cleared, because the bound methods live in listeners held by the
   * views, not by the target.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.promoTextView = null;
  }
}
