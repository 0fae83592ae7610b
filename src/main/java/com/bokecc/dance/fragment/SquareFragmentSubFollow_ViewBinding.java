/*
 * Connects the fragment's view fields to the inflated layout: the constructor finds each required
 * view by id, casts it to the field's type and stores it on the target. unbind clears the same
 * fields and forgets the target, and a second call throws IllegalStateException.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.fitness.R;

public class SquareFragmentSubFollow_ViewBinding implements Unbinder {
  private SquareFragmentSubFollow target;

  @UiThread
  public SquareFragmentSubFollow_ViewBinding(SquareFragmentSubFollow target, View source) {
    this.target = target;

    // Some ids come from the com.ixdatia.fitness R class and others from com.bokecc.dance.R, and
    // each lookup carries the field name for its error message.
    target.mSrlContainer = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSrlContainer'", SmartPullableLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    target.mRecyclerViewFollow = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.listView_follow, "field 'mRecyclerViewFollow'", RecyclerView.class);
    target.mTvFollowAll = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_follow_all, "field 'mTvFollowAll'", TextView.class);
    target.mRlRecommendFollow = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_recommend_follow, "field 'mRlRecommendFollow'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SquareFragmentSubFollow target = this.target;
    // A null target means unbind already ran, so a repeated call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSrlContainer = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mTvTips = null;
    target.mRecyclerViewFollow = null;
    target.mTvFollowAll = null;
    target.mRlRecommendFollow = null;
  }
}
