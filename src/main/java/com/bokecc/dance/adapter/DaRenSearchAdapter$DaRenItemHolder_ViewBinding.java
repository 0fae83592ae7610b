/*
 * Connects a DaRenSearchAdapter row holder to its views. The constructor looks up each view by id
 * in the row's root and stores it in the holder's fields, and unbind clears those fields again.
 * unbind can succeed only once per binding.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.CircleImageView;
import com.ixdatia.fitness.R;

public class DaRenSearchAdapter$DaRenItemHolder_ViewBinding implements Unbinder {
  private DaRenSearchAdapter.DaRenItemHolder target;

  @UiThread
  public DaRenSearchAdapter$DaRenItemHolder_ViewBinding(DaRenSearchAdapter.DaRenItemHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has a different
    // type, so the row layout must contain all five ids. The avatar id comes from a different R
    // class than the others.
    target.ivFace = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'ivFace'", CircleImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvName, "field 'mNickName'", TextView.class);
    target.mProductions = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_follow_des, "field 'mProductions'", TextView.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvfollow, "field 'mTvFollow'", TextView.class);
    target.mLlRootContainer = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_recommend_root, "field 'mLlRootContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DaRenSearchAdapter.DaRenItemHolder target = this.target;
    // A second call finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFace = null;
    target.mNickName = null;
    target.mProductions = null;
    target.mTvFollow = null;
    target.mLlRootContainer = null;
  }
}
