/*
 * Copies six views from the inflated layout into DaRenListFragment's fields when it is
 * constructed, and clears those fields again in unbind(). Each lookup goes through
 * findRequiredViewAsType, which throws if the id is absent or the view has a different type; the
 * quoted field name is used in that error. unbind() works once only, because a second call finds
 * target already null.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.fitness.R;

public class DaRenListFragment_ViewBinding implements Unbinder {
  private DaRenListFragment target;

  @UiThread
  public DaRenListFragment_ViewBinding(DaRenListFragment target, View source) {
    this.target = target;

    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", SmartPullableLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mBack'", TextView.class);
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mSearch'", ImageView.class);
    target.mSendGift = Utils.findRequiredViewAsType(source, R.id.iv_send_gift, "field 'mSendGift'", ImageView.class);
    // This id is resolved through the com.bokecc.dance R class, not the imported
    // com.ixdatia.fitness one.
    target.mSendGiftHint = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_send_gift_hint, "field 'mSendGiftHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DaRenListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so any later call to unbind() reaches the guard
    // above and throws.
    this.target = null;

    target.mPullLayout = null;
    target.mRecyclerView = null;
    target.mBack = null;
    target.mSearch = null;
    target.mSendGift = null;
    target.mSendGiftHint = null;
  }
}
