/*
 * Binds General3Dialog's message, subtext, confirm and close views by id, and sends clicks on the
 * confirm and close views to onViewClicked. It holds those two views so unbind can detach their
 * listeners. Each lookup is required, and the close view must be an ImageView, so a layout that
 * lacks an id or uses another type fails with an exception that names the field.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class General3Dialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as released.
   */
  private General3Dialog target;

  private View confirmView;

  private View cancelView;

  @UiThread
  public General3Dialog_ViewBinding(final General3Dialog target, View source) {
    this.target = target;

    View view;
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mSubContent = Utils.findRequiredViewAsType(source, R.id.sub_content, "field 'mSubContent'", TextView.class);
    // Kept in confirmView as well as mConfirm so unbind can clear its listener.
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.confirm, "field 'mConfirm' and method 'onViewClicked'");
    target.mConfirm = Utils.castView(view, com.ixdatia.fitness.R.id.confirm, "field 'mConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, R.id.cancel, "field 'mCancel'", ImageView.class);
    cancelView = view;
    // Debouncing drops repeat clicks until the next main-thread pass, so a double tap dismisses
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    General3Dialog target = this.target;
    // Calling unbind twice throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mSubContent = null;
    target.mConfirm = null;
    target.mCancel = null;

    // Detaching the listeners drops their reference to the dialog.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
