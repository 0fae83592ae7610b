/*
 * Binds the team-detail activity's view fields to views in its layout and releases them again. The
 * constructor looks up each view by id under the given root and assigns it to the matching field
 * on the target. It uses the ButterKnife helpers, which fail when a required view is absent or of
 * the wrong type. unbind drops its own target reference and then nulls each field it set, so the
 * activity no longer holds these views after teardown. A second unbind call throws.
 */
package com.bokecc.dance.activity.team;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.ixdatia.fitness.R;

public class TeamDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private TeamDetailActivity target;

  @UiThread
  public TeamDetailActivity_ViewBinding(TeamDetailActivity target, View source) {
    this.target = target;

    target.ivback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'ivback'", ImageView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    // Ids come from three R classes (butterknife, com.bokecc.dance and the fitness one), and each
    // must still resolve to a view under source.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.tvfinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'tvfinish'", TextView.class);
    target.ivfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'ivfinish'", ImageView.class);
    target.tvMessageNew = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_message_new, "field 'tvMessageNew'", TextView.class);
    target.headerPublic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header_public, "field 'headerPublic'", RelativeLayout.class);
    target.ivLine = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_bottom_line, "field 'ivLine'", ImageView.class);
    // This field and mHeader are typed as plain View, so findRequiredView is used and no type cast
    // is checked.
    target.vLineBottom = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_line_bottom, "field 'vLineBottom'");
    target.mRlInviteMember = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_invite_team, "field 'mRlInviteMember'", RelativeLayout.class);
    target.mTvInviteMember = Utils.findRequiredViewAsType(source, R.id.tv_invite_team, "field 'mTvInviteMember'", TextView.class);
    target.mHeader = Utils.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", PagerSlidingTabStrip.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mTvSign = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_sign, "field 'mTvSign'", TextView.class);
    target.mLlBottomBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_bottom_btn, "field 'mLlBottomBtn'", LinearLayout.class);
    target.mLlDelMemberBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_del_member_btn, "field 'mLlDelMemberBtn'", LinearLayout.class);
    target.mRlOneBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_one_btn, "field 'mRlOneBtn'", RelativeLayout.class);
    target.mTvOneBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_one_btn, "field 'mTvOneBtn'", TextView.class);
    target.mIvOneBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_one_btn, "field 'mIvOneBtn'", ImageView.class);
    target.mTvDelMemberCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'mTvDelMemberCancel'", TextView.class);
    target.mTvDelMember = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_multi_del, "field 'mTvDelMember'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamDetailActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call hits the guard above.
    this.target = null;

    // Each field set in the constructor is nulled here one for one; a field added there needs a
    // matching line here.
    target.ivback = null;
    target.tvBack = null;
    target.title = null;
    target.tvfinish = null;
    target.ivfinish = null;
    target.tvMessageNew = null;
    target.headerPublic = null;
    target.ivLine = null;
    target.vLineBottom = null;
    target.mRlInviteMember = null;
    target.mTvInviteMember = null;
    target.mHeader = null;
    target.mTabs = null;
    target.mViewPager = null;
    target.mTvSign = null;
    target.mLlBottomBtn = null;
    target.mLlDelMemberBtn = null;
    target.mRlOneBtn = null;
    target.mTvOneBtn = null;
    target.mIvOneBtn = null;
    target.mTvDelMemberCancel = null;
    target.mTvDelMember = null;
  }
}
