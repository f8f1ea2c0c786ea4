/*
 * Attaches a TooltipView's six child views to its fields and detaches them again. bind finds each
 * id under source and throws if a view is missing or of the wrong type; unbind sets all six back
 * to null.
 */
package com.selmetec.palmtaxi.client.view;

import android.view.View;

import butterknife.ButterKnife;

import com.selmetec.palmtaxi.client.R;

public class TooltipView$$ViewBinder<T extends com.selmetec.palmtaxi.client.view.TooltipView> implements ButterKnife.ViewBinder<T> {
  /**
   * The four digit views are bound in display order; timeSeparator is the view the tooltip hides
   * when it shows a plain number instead of a time.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.infoTextView, "field 'infoTextView'");
    target.infoTextView = finder.castView(view, R.id.infoTextView, "field 'infoTextView'");
    view = finder.findRequiredView(source, R.id.digit1TextView, "field 'digit1TextView'");
    target.digit1TextView = finder.castView(view, R.id.digit1TextView, "field 'digit1TextView'");
    view = finder.findRequiredView(source, R.id.digit2TextView, "field 'digit2TextView'");
    target.digit2TextView = finder.castView(view, R.id.digit2TextView, "field 'digit2TextView'");
    view = finder.findRequiredView(source, R.id.digit3TextView, "field 'digit3TextView'");
    target.digit3TextView = finder.castView(view, R.id.digit3TextView, "field 'digit3TextView'");
    view = finder.findRequiredView(source, R.id.digit4TextView, "field 'digit4TextView'");
    target.digit4TextView = finder.castView(view, R.id.digit4TextView, "field 'digit4TextView'");
    view = finder.findRequiredView(source, R.id.timeSeparator, "field 'timeSeparator'");
    target.timeSeparator = finder.castView(view, R.id.timeSeparator, "field 'timeSeparator'");
  }

  /**
   * An active timer keeps calling drawTime, which reads these fields, so stopping the timer before
   * unbinding avoids NullPointerException.
   */
  @Override public void unbind(T target) {
    target.infoTextView = null;
    target.digit1TextView = null;
    target.digit2TextView = null;
    target.digit3TextView = null;
    target.digit4TextView = null;
    target.timeSeparator = null;
  }
}
