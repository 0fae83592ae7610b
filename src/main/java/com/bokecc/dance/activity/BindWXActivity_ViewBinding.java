/*
 * Looks up four required views in a source view and stores them in fields of the target activity.
 * unbind later sets those fields and the target reference to null. The constructor must run before
 * unbind, and a second unbind throws.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class BindWXActivity_ViewBinding implements Unbinder {
  private BindWXActivity target;

  @UiThread
  public BindWXActivity_ViewBinding(BindWXActivity target, View source) {
    this.target = target;

    target.mTvClose = Utils.findRequiredViewAsType(source, R.id.tvClose, "field 'mTvClose'", ImageView.class);
    target.mIvBind = Utils.findRequiredViewAsType(source, R.id.iv_bind, "field 'mIvBind'", ImageView.class);
    // The last two IDs come from a different R class than the first two, so both resource sets
    // must define them or the required lookup fails.
    target.mTvSkip = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_skip, "field 'mTvSkip'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_tips, "field 'mTvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindWXActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvClose = null;
    target.mIvBind = null;
    target.mTvSkip = null;
    target.mTvTitle = null;
  }
}
