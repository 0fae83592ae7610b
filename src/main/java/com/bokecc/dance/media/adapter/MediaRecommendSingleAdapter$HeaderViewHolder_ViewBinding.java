/*
 * Binds each view field of MediaRecommendSingleAdapter.HeaderViewHolder to its view in an inflated
 * header layout and clears those fields again. The constructor looks up every field under the
 * given source view by resource id and keeps a reference to the holder. unbind nulls the same
 * fields and drops the holder, so it can run only once per binding. The field list here has to
 * stay in step with the @BindView fields of the holder and with the views in the header layout.
 */
package com.bokecc.dance.media.adapter;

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
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;

/**
 * Unbinder that ButterKnife finds by name for a HeaderViewHolder; calling unbind releases the view
 * references that holder keeps.
 */
public class MediaRecommendSingleAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled. unbind sets this to null, and a later unbind uses that null
   * to detect a repeated call.
   */
  private MediaRecommendSingleAdapter.HeaderViewHolder target;

  /**
   * Must run on the UI thread. Each findRequiredViewAsType call throws if the id is missing under
   * source or the view is not of the given class. The quoted string names the field in that error,
   * so a layout change that drops or retypes one of these views fails here at bind time rather
   * than later.
   */
  @UiThread
  public MediaRecommendSingleAdapter$HeaderViewHolder_ViewBinding(MediaRecommendSingleAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.ivMediaAvatar = Utils.findRequiredViewAsType(source, R.id.iv_media_avatar, "field 'ivMediaAvatar'", ImageView.class);
    target.ivMediaAvatarBorder = Utils.findRequiredViewAsType(source, R.id.iv_media_avatar_border, "field 'ivMediaAvatarBorder'", ImageView.class);
    target.tvMediaName = Utils.findRequiredViewAsType(source, R.id.tv_media_name, "field 'tvMediaName'", TextView.class);
    target.tvMediaFans = Utils.findRequiredViewAsType(source, R.id.tv_media_fans, "field 'tvMediaFans'", TextView.class);
    target.llMediaTitle = Utils.findRequiredViewAsType(source, R.id.ll_media_title, "field 'llMediaTitle'", LinearLayout.class);
    target.tvMediaFollow = Utils.findRequiredViewAsType(source, R.id.tv_media_follow, "field 'tvMediaFollow'", TextView.class);
    target.rlMediaAvatar = Utils.findRequiredViewAsType(source, R.id.rl_media_avatar, "field 'rlMediaAvatar'", RelativeLayout.class);
    target.tvMediaTitle = Utils.findRequiredViewAsType(source, R.id.tv_media_title, "field 'tvMediaTitle'", TextView.class);
    target.ivMediaTitle = Utils.findRequiredViewAsType(source, R.id.iv_media_title, "field 'ivMediaTitle'", ImageView.class);
    target.tvMediaWatchNum = Utils.findRequiredViewAsType(source, R.id.tv_media_watch_num, "field 'tvMediaWatchNum'", TextView.class);
    target.tvdgree = Utils.findRequiredViewAsType(source, R.id.tvdgree, "field 'tvdgree'", TextView.class);
    target.tvAdddance = Utils.findRequiredViewAsType(source, R.id.tv_adddance, "field 'tvAdddance'", TextView.class);
    target.ivPlayerReport = Utils.findRequiredViewAsType(source, R.id.iv_player_report, "field 'ivPlayerReport'", ImageView.class);
    target.rlMediaWatch = Utils.findRequiredViewAsType(source, R.id.rl_media_watch, "field 'rlMediaWatch'", RelativeLayout.class);
    target.ivMediaLove = Utils.findRequiredViewAsType(source, R.id.iv_media_love, "field 'ivMediaLove'", ImageView.class);
    target.tvMediaLove = Utils.findRequiredViewAsType(source, R.id.tv_media_love, "field 'tvMediaLove'", TextView.class);
    target.llMediaLove = Utils.findRequiredViewAsType(source, R.id.ll_media_love, "field 'llMediaLove'", LinearLayout.class);
    target.ivMediaFlower = Utils.findRequiredViewAsType(source, R.id.iv_media_flower, "field 'ivMediaFlower'", ImageView.class);
    target.tvMediaFlower = Utils.findRequiredViewAsType(source, R.id.tv_media_flower, "field 'tvMediaFlower'", TextView.class);
    target.llMediaFlower = Utils.findRequiredViewAsType(source, R.id.ll_media_flower, "field 'llMediaFlower'", LinearLayout.class);
    target.ivMediaDown = Utils.findRequiredViewAsType(source, R.id.iv_media_down, "field 'ivMediaDown'", ImageView.class);
    target.tvMediaDown = Utils.findRequiredViewAsType(source, R.id.tv_media_down, "field 'tvMediaDown'", TextView.class);
    target.llMediaDown = Utils.findRequiredViewAsType(source, R.id.ll_media_down, "field 'llMediaDown'", LinearLayout.class);
    target.ivMediaCollect = Utils.findRequiredViewAsType(source, R.id.iv_media_collect, "field 'ivMediaCollect'", ImageView.class);
    target.tvMediaCollect = Utils.findRequiredViewAsType(source, R.id.tv_media_collect, "field 'tvMediaCollect'", TextView.class);
    target.llMediaCollect = Utils.findRequiredViewAsType(source, R.id.ll_media_collect, "field 'llMediaCollect'", LinearLayout.class);
    target.ivMediaShare = Utils.findRequiredViewAsType(source, R.id.iv_media_share, "field 'ivMediaShare'", ImageView.class);
    target.tvMediaShare = Utils.findRequiredViewAsType(source, R.id.tv_media_share, "field 'tvMediaShare'", TextView.class);
    target.llMediaShare = Utils.findRequiredViewAsType(source, R.id.ll_media_share, "field 'llMediaShare'", LinearLayout.class);
    target.llHeaderPublic = Utils.findRequiredViewAsType(source, R.id.ll_header_public, "field 'llHeaderPublic'", LinearLayout.class);
    target.tagMediaActive = Utils.findRequiredViewAsType(source, R.id.tag_media_active, "field 'tagMediaActive'", TagCloudLayout.class);
    target.llMediaTag = Utils.findRequiredViewAsType(source, R.id.ll_media_tag, "field 'llMediaTag'", LinearLayout.class);
    target.rlVideoRank = Utils.findRequiredViewAsType(source, R.id.rl_video_rank, "field 'rlVideoRank'", RelativeLayout.class);
    target.tvRankInfo = Utils.findRequiredViewAsType(source, R.id.tv_rank_info, "field 'tvRankInfo'", TextView.class);
    target.rlMediaInfo = Utils.findRequiredViewAsType(source, R.id.rl_media_info, "field 'rlMediaInfo'", RelativeLayout.class);
    // oval1 and oval are plain View fields, so they are looked up without a type check or cast.
    target.oval1 = Utils.findRequiredView(source, R.id.oval1, "field 'oval1'");
    target.oval = Utils.findRequiredView(source, R.id.oval, "field 'oval'");
    target.tvMediaLoveTxt = Utils.findRequiredViewAsType(source, R.id.tv_media_love_txt, "field 'tvMediaLoveTxt'", TextView.class);
    target.tvMediaFlowerTxt = Utils.findRequiredViewAsType(source, R.id.tv_media_flower_txt, "field 'tvMediaFlowerTxt'", TextView.class);
    target.tvMediaDownTxt = Utils.findRequiredViewAsType(source, R.id.tv_media_down_txt, "field 'tvMediaDownTxt'", TextView.class);
    target.tvMediaCollectTxt = Utils.findRequiredViewAsType(source, R.id.tv_media_collect_txt, "field 'tvMediaCollectTxt'", TextView.class);
    target.tvMediaShareTxt = Utils.findRequiredViewAsType(source, R.id.tv_media_share_txt, "field 'tvMediaShareTxt'", TextView.class);
    target.llHeaderTitle = Utils.findRequiredViewAsType(source, R.id.ll_header_title, "field 'llHeaderTitle'", LinearLayout.class);
    target.v_header_line = Utils.findRequiredView(source, R.id.v_header_line, "field 'v_header_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaRecommendSingleAdapter.HeaderViewHolder target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so this binding no longer keeps the holder reachable.
    this.target = null;

    // Nulls every bound field so the holder stops referencing the old view tree; code that reads
    // these fields after unbind gets null.
    target.ivMediaAvatar = null;
    target.ivMediaAvatarBorder = null;
    target.tvMediaName = null;
    target.tvMediaFans = null;
    target.llMediaTitle = null;
    target.tvMediaFollow = null;
    target.rlMediaAvatar = null;
    target.tvMediaTitle = null;
    target.ivMediaTitle = null;
    target.tvMediaWatchNum = null;
    target.tvdgree = null;
    target.tvAdddance = null;
    target.ivPlayerReport = null;
    target.rlMediaWatch = null;
    target.ivMediaLove = null;
    target.tvMediaLove = null;
    target.llMediaLove = null;
    target.ivMediaFlower = null;
    target.tvMediaFlower = null;
    target.llMediaFlower = null;
    target.ivMediaDown = null;
    target.tvMediaDown = null;
    target.llMediaDown = null;
    target.ivMediaCollect = null;
    target.tvMediaCollect = null;
    target.llMediaCollect = null;
    target.ivMediaShare = null;
    target.tvMediaShare = null;
    target.llMediaShare = null;
    target.llHeaderPublic = null;
    target.tagMediaActive = null;
    target.llMediaTag = null;
    target.rlVideoRank = null;
    target.tvRankInfo = null;
    target.rlMediaInfo = null;
    target.oval1 = null;
    target.oval = null;
    target.tvMediaLoveTxt = null;
    target.tvMediaFlowerTxt = null;
    target.tvMediaDownTxt = null;
    target.tvMediaCollectTxt = null;
    target.tvMediaShareTxt = null;
    target.llHeaderTitle = null;
    target.v_header_line = null;
  }
}
