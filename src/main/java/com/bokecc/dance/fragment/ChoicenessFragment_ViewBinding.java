/*
 * ButterKnife binding for ChoicenessFragment. The constructor looks up six required views in
 * source by id and assigns them to the fragment's fields, and unbind sets those fields back to
 * null. Utils.findRequiredViewAsType fails when a view is missing or has the wrong type, naming
 * the quoted field in its message. unbind may run only once: it clears target first, so a second
 * call throws IllegalStateException.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;

public class ChoicenessFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value means the bindings are already cleared.
   */
  private ChoicenessFragment target;

  @UiThread
  public ChoicenessFragment_ViewBinding(ChoicenessFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_choiceness, "field 'mSwipeRefreshLayout'", SmartPullableLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_choiceness, "field 'mRecyclerView'", RecyclerView.class);
    target.rlHeaderTitleNotransparent = Utils.findRequiredViewAsType(source, R.id.rl_header_title_notransparent, "field 'rlHeaderTitleNotransparent'", RelativeLayout.class);
    target.ivReturnNotransparent = Utils.findRequiredViewAsType(source, R.id.iv_return_notransparent, "field 'ivReturnNotransparent'", ImageView.class);
    target.rlHeaderTitleTransparent = Utils.findRequiredViewAsType(source, R.id.rl_header_title_transparent, "field 'rlHeaderTitleTransparent'", RelativeLayout.class);
    target.ivReturnTransparent = Utils.findRequiredViewAsType(source, R.id.iv_return_transparent, "field 'ivReturnTransparent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoicenessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any repeat call trips the check above.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.rlHeaderTitleNotransparent = null;
    target.ivReturnNotransparent = null;
    target.rlHeaderTitleTransparent = null;
    target.ivReturnTransparent = null;
  }
}
