/*
 * Assigns and clears `NovaStageFragment`'s view fields for ButterKnife. The constructor looks up
 * each id in `source` and stores the result in the fragment's package-visible fields. `unbind`
 * nulls those fields and the target reference.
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

public class NovaStageFragment_ViewBinding implements Unbinder {
  private NovaStageFragment target;

  /**
   * Each lookup requires the view to exist and to have the stated type; the quoted field name
   * identifies the field when a lookup fails.
   */
  @UiThread
  public NovaStageFragment_ViewBinding(NovaStageFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_novastage, "field 'mSwipeRefreshLayout'", SmartPullableLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_novastage, "field 'mRecyclerView'", RecyclerView.class);
    target.rlHeaderTitleNotransparent = Utils.findRequiredViewAsType(source, R.id.rl_header_title_notransparent, "field 'rlHeaderTitleNotransparent'", RelativeLayout.class);
    target.ivReturnNotransparent = Utils.findRequiredViewAsType(source, R.id.iv_return_notransparent, "field 'ivReturnNotransparent'", ImageView.class);
    target.rlHeaderTitleTransparent = Utils.findRequiredViewAsType(source, R.id.rl_header_title_transparent, "field 'rlHeaderTitleTransparent'", RelativeLayout.class);
    target.ivReturnTransparent = Utils.findRequiredViewAsType(source, R.id.iv_return_transparent, "field 'ivReturnTransparent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NovaStageFragment target = this.target;
    // After the first `unbind` the target is null, so a second call throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.rlHeaderTitleNotransparent = null;
    target.ivReturnNotransparent = null;
    target.rlHeaderTitleTransparent = null;
    target.ivReturnTransparent = null;
  }
}
