/*
 * Connects the permission dialog's layout to its code. The close image and the confirm text are
 * found, stored in mIvClose and mTvCommit, and both send debounced clicks to onViewClicked. unbind
 * clears the fields and listeners.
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

import com.ixdatia.fitness.R;

public class DialogRecordPermission_ViewBinding implements Unbinder {
  private DialogRecordPermission target;

  private View closeView;
  private View commitView;

  @UiThread
  public DialogRecordPermission_ViewBinding(DialogRecordPermission target, View source) {
    this.target = target;

    View closeView;

    // Throws with the quoted description if the layout has no view with this id, and the cast
    // fails if that view is not an ImageView.
    closeView = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onViewClicked'");
    target.mIvClose = Utils.castView(closeView, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    this.closeView = closeView;
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

    View view;
    // Also required. The cast to TextView fails if the layout's tv_commit is a different view
    // type.
    view = Utils.findRequiredView(source, R.id.tv_commit, "field 'mTvCommit' and method 'onViewClicked'");
    target.mTvCommit = Utils.castView(view, R.id.tv_commit, "field 'mTvCommit'", TextView.class);
    this.commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogRecordPermission target = this.target;
    // target is cleared on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mTvCommit = null;

    this.closeView.setOnClickListener(null);
    this.closeView = null;
    this.commitView.setOnClickListener(null);
    this.commitView = null;
  }
}
