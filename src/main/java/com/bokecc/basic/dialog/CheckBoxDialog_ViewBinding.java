/*
 * Binds the check-box dialog's content container, title, cancel and confirm buttons and list from
 * the dialog's view tree, and clears those fields in unbind.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class CheckBoxDialog_ViewBinding implements Unbinder {
  private CheckBoxDialog target;

  /**
   * Each field is looked up by id under the given view, and each lookup fails right away when the
   * view is missing or has another type.
   */
  @UiThread
  public CheckBoxDialog_ViewBinding(CheckBoxDialog target, View source) {
    this.target = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'mBtnCancel'", TextView.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'mBtnConfirm'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", ListView.class);
  }

  /**
   * The first call drops the target, so a repeated call throws instead of clearing fields again.
   */
  @Override
  @CallSuper
  public void unbind() {
    CheckBoxDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mBtnCancel = null;
    target.mBtnConfirm = null;
    target.mTvTitle = null;
    target.mListview = null;
  }
}
