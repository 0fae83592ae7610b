/*
 * Connects each view field of a DaRen list row holder to the view with the matching id in the
 * row's layout, and clears those fields again on unbind. The constructor does every lookup at once
 * against the given source view, so all holder fields are usable as soon as it returns. Two
 * similar groups of views are bound, one for each of the row's two video slots; the second group's
 * ids and fields end in 1. unbind reverses the constructor and may run only once.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;

import net.soulwolf.widget.ratiolayout.widget.RatioImageView;

public class DaRenListAdapter$DaRenItemHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here marks the binding as already
   * cleared.
   */
  private DaRenListAdapter.DaRenItemHolder target;

  /**
   * Each lookup uses findRequiredViewAsType, which fails if source has no view with that id or the
   * view is not of the given class; the quoted field name is what that failure reports. The
   * lookups are independent of each other, so their order does not matter. The constructor must
   * run on the UI thread, as its annotation requires.
   */
  @UiThread
  public DaRenListAdapter$DaRenItemHolder_ViewBinding(DaRenListAdapter.DaRenItemHolder target,
      View source) {
    this.target = target;

    target.ivFace = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'ivFace'", CircleImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'mNickName'", TextView.class);
    target.mTotalPlay = Utils.findRequiredViewAsType(source, R.id.tv_total_play, "field 'mTotalPlay'", TextView.class);
    target.mProductions = Utils.findRequiredViewAsType(source, R.id.tv_production, "field 'mProductions'", TextView.class);
    target.mFloweNum = Utils.findRequiredViewAsType(source, R.id.tv_flower, "field 'mFloweNum'", TextView.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
    target.mLlNoVideo = Utils.findRequiredViewAsType(source, R.id.ll_no_video, "field 'mLlNoVideo'", LinearLayout.class);
    target.mTvNoVideo = Utils.findRequiredViewAsType(source, R.id.tv_no_video, "field 'mTvNoVideo'", TextView.class);
    target.mIvUserLevel = Utils.findRequiredViewAsType(source, R.id.iv_user_level, "field 'mIvUserLevel'", ImageView.class);
    target.mLlRootContainer = Utils.findRequiredViewAsType(source, R.id.ll_root_container, "field 'mLlRootContainer'", LinearLayout.class);
    target.mIvGiftRank = Utils.findRequiredViewAsType(source, R.id.iv_gift_rank, "field 'mIvGiftRank'", ImageView.class);
    target.mTvGiftRank = Utils.findRequiredViewAsType(source, R.id.tv_gift_rank, "field 'mTvGiftRank'", TextView.class);
    target.mLlReceiveGift = Utils.findRequiredViewAsType(source, R.id.ll_receive_gift, "field 'mLlReceiveGift'", LinearLayout.class);
    target.mTvReceiveGift = Utils.findRequiredViewAsType(source, R.id.tv_receive_gift, "field 'mTvReceiveGift'", TextView.class);
    // From here on, the views for the first video slot are bound, followed by the matching views
    // for the second slot.
    target.rlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'rlVideo'", RelativeLayout.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", RatioImageView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.mVideoLevel = Utils.findRequiredViewAsType(source, R.id.iv_level, "field 'mVideoLevel'", ImageView.class);
    target.mTvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'mTvCreateTime'", TextView.class);
    target.rlVideo1 = Utils.findRequiredViewAsType(source, R.id.rl_video1, "field 'rlVideo1'", RelativeLayout.class);
    target.ivCover1 = Utils.findRequiredViewAsType(source, R.id.iv_cover1, "field 'ivCover1'", RatioImageView.class);
    target.tvDes1 = Utils.findRequiredViewAsType(source, R.id.tv_des1, "field 'tvDes1'", TextView.class);
    target.mVideoLevel1 = Utils.findRequiredViewAsType(source, R.id.iv_level1, "field 'mVideoLevel1'", ImageView.class);
    target.mTvCreateTime1 = Utils.findRequiredViewAsType(source, R.id.tv_create_time1, "field 'mTvCreateTime1'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied into a local so that the field can be nulled before the holder's fields are
    // cleared. Because target is null after the first call, a second unbind throws
    // IllegalStateException.
    DaRenListAdapter.DaRenItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled here, so the holder no longer points at the
    // row's views once it is unbound.
    target.ivFace = null;
    target.mNickName = null;
    target.mTotalPlay = null;
    target.mProductions = null;
    target.mFloweNum = null;
    target.mTvFollow = null;
    target.mLlNoVideo = null;
    target.mTvNoVideo = null;
    target.mIvUserLevel = null;
    target.mLlRootContainer = null;
    target.mIvGiftRank = null;
    target.mTvGiftRank = null;
    target.mLlReceiveGift = null;
    target.mTvReceiveGift = null;
    target.rlVideo = null;
    target.ivCover = null;
    target.tvDes = null;
    target.mVideoLevel = null;
    target.mTvCreateTime = null;
    target.rlVideo1 = null;
    target.ivCover1 = null;
    target.tvDes1 = null;
    target.mVideoLevel1 = null;
    target.mTvCreateTime1 = null;
  }
}
