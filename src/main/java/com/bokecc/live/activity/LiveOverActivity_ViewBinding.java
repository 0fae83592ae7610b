/*
 * Connects the activity's view fields to the views in a layout and disconnects them again. The
 * constructor looks up each view by id in source, checks its type and stores it in the matching
 * field on target. unbind clears those fields and drops target. A second unbind call throws.
 */
package com.bokecc.live.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;

public class LiveOverActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind uses it to detect a repeated
   * call.
   */
  private LiveOverActivity target;

  @UiThread
  public LiveOverActivity_ViewBinding(LiveOverActivity target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType throws if the id is missing or the view has the wrong
    // type, and the quoted field name appears in that error.
    target.mIvLiveOverBg = Utils.findRequiredViewAsType(source, R.id.iv_live_over_bg, "field 'mIvLiveOverBg'", ImageView.class);
    target.mCivLiveOverAvatar = Utils.findRequiredViewAsType(source, R.id.civ_live_over_avatar, "field 'mCivLiveOverAvatar'", CircleImageView.class);
    target.mTvLiveOverName = Utils.findRequiredViewAsType(source, R.id.tv_live_over_name, "field 'mTvLiveOverName'", TextView.class);
    target.mTvLiveOverPeople = Utils.findRequiredViewAsType(source, R.id.tv_live_over_people, "field 'mTvLiveOverPeople'", TextView.class);
    target.mTvLiveOverProfile = Utils.findRequiredViewAsType(source, R.id.tv_live_over_profile, "field 'mTvLiveOverProfile'", TextView.class);
    target.mTvLiveOverHome = Utils.findRequiredViewAsType(source, R.id.tv_live_over_home, "field 'mTvLiveOverHome'", TextView.class);
    target.mTvLiveOverFollow = Utils.findRequiredViewAsType(source, R.id.tv_live_over_follow, "field 'mTvLiveOverFollow'", TextView.class);
    target.mTvLiveShare = Utils.findRequiredViewAsType(source, R.id.tv_live_share, "field 'mTvLiveShare'", TextView.class);
  }

  /**
   * Marked CallSuper, so any subclass that overrides unbind must still call this method so the
   * fields get cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    LiveOverActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call fails the null check above.
    this.target = null;

    target.mIvLiveOverBg = null;
    target.mCivLiveOverAvatar = null;
    target.mTvLiveOverName = null;
    target.mTvLiveOverPeople = null;
    target.mTvLiveOverProfile = null;
    target.mTvLiveOverHome = null;
    target.mTvLiveOverFollow = null;
    target.mTvLiveShare = null;
  }
}
