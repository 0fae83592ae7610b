/*
 * Binds the checkbox, name text and background layout of one option row in the check-box dialog's
 * list, and clears them again on unbind.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

/**
 * binder
 */

public class CheckBoxDialog$MyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CheckBoxDialog.MyAdapter.ViewHolder target;

  /**
   * Looks up each view by id inside the inflated row and stores it on the holder; a missing id or
   * wrong view type fails at once instead of leaving a null field.
   */
  @UiThread
  public CheckBoxDialog$MyAdapter$ViewHolder_ViewBinding(CheckBoxDialog.MyAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
    target.mItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemName'", TextView.class);
    target.mLlActiveItem = Utils.findRequiredViewAsType(source, R.id.ll_active_item, "field 'mLlActiveItem'", LinearLayout.class);
  }

  /**
   * Nulls the stored target first, so a second call hits the null check and throws rather than
   * clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    CheckBoxDialog.MyAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckbox = null;
    target.mItemName = null;
    target.mLlActiveItem = null;
  }
}
