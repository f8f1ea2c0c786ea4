/*
 * Connects the comment screen's views to its fields. bind stores the toolbar and the comment
 * field, both found by id in the source, on the target and forwards clicks on the back button to
 * back(). unbind clears both fields so the target no longer holds the views.
 */
package com.selmetec.palmtaxi.client.order;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selmetec.palmtaxi.client.R;

public class CommentActivity$$ViewBinder<T extends CommentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.<RelativeLayout>castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.commentEditText, "field 'commentEditText'");
    target.commentEditText = finder.<EditText>castView(view, R.id.commentEditText, "field 'commentEditText'");
    // The back button is not kept in a field; only its click listener refers to the target.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.commentEditText = null;
  }
}
