/*
 * Connects the login dialog's layout to its code. The close image is found, stored in mIvClose and
 * wired to onViewClicked. The WeChat and QQ views are only wired to onViewClicked. Every click
 * goes through DebouncingOnClickListener, and unbind drops the listeners and the view references.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class DialogLoginWXQQ_ViewBinding implements Unbinder {
  private DialogLoginWXQQ target;

  private View closeView;
  private View weixinView;
  private View qqView;

  @UiThread
  public DialogLoginWXQQ_ViewBinding(DialogLoginWXQQ target, View source) {
    this.target = target;

    View closeView;

    // findRequiredView throws with the quoted description if the layout has no view with this id,
    // so a layout edit that removes it fails when the dialog is created.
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
    view = Utils.findRequiredView(source, R.id.tv_weixin, "method 'onViewClicked'");
    this.weixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq, "method 'onViewClicked'");
    this.qqView = view;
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
    DialogLoginWXQQ target = this.target;
    // The first call clears target, so a second unbind throws instead of clearing references
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;

    this.closeView.setOnClickListener(null);
    this.closeView = null;
    this.weixinView.setOnClickListener(null);
    this.weixinView = null;
    this.qqView.setOnClickListener(null);
    this.qqView = null;
  }
}
