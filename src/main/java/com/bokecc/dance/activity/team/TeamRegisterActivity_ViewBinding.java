/*
 * Connects TeamRegisterActivity's annotated view fields to views under a given root, and later
 * releases them. The constructor looks up each id with findRequiredViewAsType, which checks that
 * the view exists and has the right type and names the field in its error. unbind clears the same
 * fields.
 */
package com.bokecc.dance.activity.team;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.fitness.R;

public class TeamRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterward, which marks the binding as cleared.
   */
  private TeamRegisterActivity target;

  @UiThread
  public TeamRegisterActivity_ViewBinding(TeamRegisterActivity target, View source) {
    this.target = target;

    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.listView_follow, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
    target.mTvOpen = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_open, "field 'mTvOpen'", TextView.class);
    target.ll_no_location = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_no_location, "field 'll_no_location'", LinearLayout.class);
    target.mLlEmptyNearby = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_empty_nearby, "field 'mLlEmptyNearby'", LinearLayout.class);
    target.mTvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'mTvSearch'", TextView.class);
    target.tv_open_team = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_open_team, "field 'tv_open_team'", TextView.class);
    target.mBtnRegister = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.btn_register, "field 'mBtnRegister'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamRegisterActivity target = this.target;
    // A second unbind call fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be garbage-collected while the activity object itself is
    // still reachable.
    target.mTvBack = null;
    target.mTitle = null;
    target.mPullToRefreshListView = null;
    target.mTvOpen = null;
    target.ll_no_location = null;
    target.mLlEmptyNearby = null;
    target.mTvSearch = null;
    target.tv_open_team = null;
    target.mBtnRegister = null;
  }
}
