/*
 * Assigns DialogChangeCover's three bound view fields from a source view and nulls them on unbind.
 * Each lookup is required and type-checked, and a second unbind throws IllegalStateException.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class DialogChangeCover_ViewBinding implements Unbinder {
  private DialogChangeCover target;

  @UiThread
  public DialogChangeCover_ViewBinding(DialogChangeCover target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_return1, "field 'mIvClose'", ImageView.class);
    // Uses the same com.ixdatia.fitness.R id as the @BindView on mCover, while the other two ids
    // come from com.bokecc.dance.R.
    target.mCover = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_cover, "field 'mCover'", ImageView.class);
    target.mTvChangeCover = Utils.findRequiredViewAsType(source, R.id.tv_change_cover, "field 'mTvChangeCover'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogChangeCover target = this.target;
    // target is cleared before the fields, so any later unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mCover = null;
    target.mTvChangeCover = null;
  }
}
