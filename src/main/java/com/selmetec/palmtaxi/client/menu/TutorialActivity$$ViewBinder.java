/*
 * Wires the tutorial screen to its target activity. bind looks up each required view in source and
 * stores the pager and the dots container in the target's fields. It then attaches debounced click
 * listeners that route the close, forward and backward buttons to the target's methods. unbind
 * clears only the two fields. bind has to run before the target touches viewPager or dotsLayout.
 */
package com.selmetec.palmtaxi.client.menu;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class TutorialActivity$$ViewBinder<T extends TutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in source, and the quoted description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.dotsLayout, "field 'dotsLayout'");
    target.dotsLayout = finder.castView(view, R.id.dotsLayout, "field 'dotsLayout'");
    view = finder.findRequiredView(source, R.id.closeButton, "method 'close'");
    // ButterKnife's debouncing listener drops a click that arrives right after another, so a
    // double tap does not step two pages.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.forwardButton, "method 'forward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.forward();
      }
    });
    view = finder.findRequiredView(source, R.id.backwardButton, "method 'backward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.backward();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.dotsLayout = null;
  }
}
