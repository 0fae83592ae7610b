/*
 * Butter Knife binding for SquareFragmentSubMine: the constructor stores each looked-up view in
 * the matching field of the target, and unbind clears those fields again.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.fitness.R;

/**
 * Binds four required views. empty_view's id comes from com.bokecc.dance.R, the others from
 * com.ixdatia.fitness.R, as in the fragment's annotations. A missing view or wrong type throws.
 */
public class SquareFragmentSubMine_ViewBinding implements Unbinder {
  private SquareFragmentSubMine target;

  @UiThread
  public SquareFragmentSubMine_ViewBinding(SquareFragmentSubMine target, View source) {
    this.target = target;

    // The quoted field name is passed as the description that the lookup uses if it fails.
    target.mSrlContainer = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSrlContainer'", SmartPullableLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SquareFragmentSubMine target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so a second unbind throws IllegalStateException above
    // instead of running again.
    this.target = null;

    target.mSrlContainer = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mTvTips = null;
  }
}
