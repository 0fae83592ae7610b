/*
 * Binds the tip dialog's text views, selector icon and container, and the four tappable views.
 * Confirm, cancel, selector row and close each get a debouncing click listener that forwards to
 * the dialog's onViewClicked. It keeps those four views so unbind can remove their listeners as
 * well as clearing the dialog's fields.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class CollectListTipDialog_ViewBinding implements Unbinder {
  private CollectListTipDialog target;

  /**
   * Kept only so unbind can detach the click listeners it attached.
   */
  private View confirmView;
  private View cancelView;
  private View selectorView;
  private View closeView;

  /**
   * Every id is required; a missing view or wrong type throws while the dialog is being created.
   */
  @UiThread
  public CollectListTipDialog_ViewBinding(CollectListTipDialog target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mSubContent = Utils.findRequiredViewAsType(source, R.id.sub_content, "field 'mSubContent'", TextView.class);
    View view;
    // The lookup and the cast are split because the same view also needs a click listener; the
    // message names both the field and the method so a missing view is easy to trace.
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.confirm, "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, com.ixdatia.fitness.R.id.confirm, "field 'mConfirm'", TextView.class);
    confirmView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, which keeps confirm from firing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, R.id.cancel, "field 'mCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mSelector = Utils.findRequiredViewAsType(source, R.id.iv_selector, "field 'mSelector'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_hint_container, "field 'mLlSelector' and method 'onViewClicked'");
    target.mLlSelector = Utils.castView(view, R.id.ll_hint_container, "field 'mLlSelector'", LinearLayout.class);
    selectorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mFlSelector = Utils.findRequiredViewAsType(source, R.id.fl_selector_container, "field 'mFlSelector'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onViewClicked'");
    target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", TextView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * The first call drops the target, so calling it again throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    CollectListTipDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mSubContent = null;
    target.mConfirm = null;
    target.mCancel = null;
    target.mSelector = null;
    target.mLlSelector = null;
    target.mFlSelector = null;
    target.mClose = null;

    // Removing the listeners stops later taps from calling back into the dialog after its fields
    // have been nulled.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    selectorView.setOnClickListener(null);
    selectorView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
