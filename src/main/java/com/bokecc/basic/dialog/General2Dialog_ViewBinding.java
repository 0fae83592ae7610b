/*
 * Connects General2Dialog's view fields to views in its content by id and routes clicks on the
 * cancel and confirm views to onViewClicked. It keeps those two views so unbind can detach their
 * listeners. Every lookup is required, so a layout missing any of these ids fails with an
 * exception that names the field.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class General2Dialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private General2Dialog target;

  private View cancelView;

  private View confirmView;

  @UiThread
  public General2Dialog_ViewBinding(final General2Dialog target, View source) {
    this.target = target;

    View view;
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mSubContent = Utils.findRequiredViewAsType(source, R.id.sub_content, "field 'mSubContent'", TextView.class);
    // Kept both in the field and in cancelView so that unbind can remove its click listener later.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, R.id.cancel, "field 'mCancel'", TextView.class);
    cancelView = view;
    // The debouncing listener ignores further clicks until it re-enables on the next main-thread
    // pass, so a fast double tap dismisses the dialog and calls the listener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mMiddleLine = Utils.findRequiredView(source, R.id.middle_line, "field 'mMiddleLine'");
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.confirm, "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, com.ixdatia.fitness.R.id.confirm, "field 'mConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRootlayout = Utils.findRequiredViewAsType(source, R.id.rootlayout, "field 'mRootlayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    General2Dialog target = this.target;
    // A second unbind throws instead of silently clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mSubContent = null;
    target.mCancel = null;
    target.mMiddleLine = null;
    target.mConfirm = null;
    target.mRootlayout = null;

    // Removing the listeners stops the views from keeping the dialog reachable through the
    // anonymous listeners.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
