/*
 * Connects a DaRenSendGiftAdapter row holder to its four views by id in the constructor and clears
 * those fields in unbind, which can succeed only once per binding.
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

public class DaRenSendGiftAdapter$DaRenItemHolder_ViewBinding implements Unbinder {
  private DaRenSendGiftAdapter.DaRenItemHolder target;

  @UiThread
  public DaRenSendGiftAdapter$DaRenItemHolder_ViewBinding(DaRenSendGiftAdapter.DaRenItemHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or belongs to another view type. The avatar id is
    // read from a different R class than the rest.
    target.ivFace = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'ivFace'", CircleImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvName, "field 'mNickName'", TextView.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvfollow, "field 'mTvFollow'", TextView.class);
    target.mLlRootContainer = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_recommend_root, "field 'mLlRootContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DaRenSendGiftAdapter.DaRenItemHolder target = this.target;
    // Calling unbind twice throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFace = null;
    target.mNickName = null;
    target.mTvFollow = null;
    target.mLlRootContainer = null;
  }
}
