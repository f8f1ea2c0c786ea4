/*
 * Connects a NotificationView to the child views of its inflated layout and later releases them.
 * bind looks up each resource id under the source, casts the found view to the field's declared
 * type and stores it on the target. unbind sets the same eighteen fields back to null. bind must
 * run before any code reads these fields.
 */
package com.selmetec.palmtaxi.client.view;

import android.view.View;

import butterknife.ButterKnife;

import com.selmetec.palmtaxi.client.R;

public class NotificationView$$ViewBinder<T extends com.selmetec.palmtaxi.client.view.NotificationView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines follows one pattern. findRequiredView throws if the id is not found under
   * source, naming the field from the description string. castView throws if the found view cannot
   * be cast to the field's type. So one missing or mistyped view in the layout aborts the binding,
   * and fields assigned before the failure keep their values.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Reused for every lookup; it only carries the found view to the cast that follows.
    View view;
    view = finder.findRequiredView(source, R.id.captionTextView, "field 'captionTextView'");
    target.captionTextView = finder.castView(view, R.id.captionTextView, "field 'captionTextView'");
    view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
    target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
    view = finder.findRequiredView(source, R.id.orderInfoLayout, "field 'orderInfoLayout'");
    target.orderInfoLayout = finder.castView(view, R.id.orderInfoLayout, "field 'orderInfoLayout'");
    view = finder.findRequiredView(source, R.id.paywayFrame, "field 'paywayFrame'");
    target.paywayFrame = finder.castView(view, R.id.paywayFrame, "field 'paywayFrame'");
    // The radio group is bound alongside its buttons because the selected payway is read from the
    // group's checked id rather than from the individual buttons.
    view = finder.findRequiredView(source, R.id.paywayRadioGroup, "field 'paywayRadioGroup'");
    target.paywayRadioGroup = finder.castView(view, R.id.paywayRadioGroup, "field 'paywayRadioGroup'");
    view = finder.findRequiredView(source, R.id.bonusRadioButton, "field 'bonusRadioButton'");
    target.bonusRadioButton = finder.castView(view, R.id.bonusRadioButton, "field 'bonusRadioButton'");
    view = finder.findRequiredView(source, R.id.bonusTextView, "field 'bonusTextView'");
    target.bonusTextView = finder.castView(view, R.id.bonusTextView, "field 'bonusTextView'");
    view = finder.findRequiredView(source, R.id.cardRadioButton, "field 'cardRadioButton'");
    target.cardRadioButton = finder.castView(view, R.id.cardRadioButton, "field 'cardRadioButton'");
    view = finder.findRequiredView(source, R.id.cardTextView, "field 'cardTextView'");
    target.cardTextView = finder.castView(view, R.id.cardTextView, "field 'cardTextView'");
    view = finder.findRequiredView(source, R.id.addCardButton, "field 'addCardButton'");
    target.addCardButton = finder.castView(view, R.id.addCardButton, "field 'addCardButton'");
    view = finder.findRequiredView(source, R.id.cardDetailTextView, "field 'cardDetailTextView'");
    target.cardDetailTextView = finder.castView(view, R.id.cardDetailTextView, "field 'cardDetailTextView'");
    view = finder.findRequiredView(source, R.id.bonusDetailTextView, "field 'bonusDetailTextView'");
    target.bonusDetailTextView = finder.castView(view, R.id.bonusDetailTextView, "field 'bonusDetailTextView'");
    view = finder.findRequiredView(source, R.id.cashRadioButton, "field 'cashRadioButton'");
    target.cashRadioButton = finder.castView(view, R.id.cashRadioButton, "field 'cashRadioButton'");
    view = finder.findRequiredView(source, R.id.driverTextView, "field 'driverTextView'");
    target.driverTextView = finder.castView(view, R.id.driverTextView, "field 'driverTextView'");
    view = finder.findRequiredView(source, R.id.carTextView, "field 'carTextView'");
    target.carTextView = finder.castView(view, R.id.carTextView, "field 'carTextView'");
    view = finder.findRequiredView(source, R.id.iconImageView, "field 'iconImageView'");
    target.iconImageView = finder.castView(view, R.id.iconImageView, "field 'iconImageView'");
    view = finder.findRequiredView(source, R.id.dummyFrame, "field 'dummyFrame'");
    target.dummyFrame = finder.castView(view, R.id.dummyFrame, "field 'dummyFrame'");
    view = finder.findRequiredView(source, R.id.doneButton, "field 'doneButton'");
    target.doneButton = finder.castView(view, R.id.doneButton, "field 'doneButton'");
  }

  /**
   * Clears every reference that bind set, in the same order. After this, any target method that
   * touches these fields throws NullPointerException until bind runs again.
   */
  @Override public void unbind(T target) {
    target.captionTextView = null;
    target.messageTextView = null;
    target.orderInfoLayout = null;
    target.paywayFrame = null;
    target.paywayRadioGroup = null;
    target.bonusRadioButton = null;
    target.bonusTextView = null;
    target.cardRadioButton = null;
    target.cardTextView = null;
    target.addCardButton = null;
    target.cardDetailTextView = null;
    target.bonusDetailTextView = null;
    target.cashRadioButton = null;
    target.driverTextView = null;
    target.carTextView = null;
    target.iconImageView = null;
    target.dummyFrame = null;
    target.doneButton = null;
  }
}
