/*
 * Attaches views from a given root to the fields of an ItemHolder, and later detaches them. The
 * constructor does one lookup per field. unbind takes the holder reference first and then nulls
 * the same fields. After unbind the binding cannot be used again: a second call throws instead of
 * clearing fields a second time.
 */
package com.bokecc.dance.media.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.CircleImageView;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bokecc.tinyvideo.widget.rclayout.RCRatioRelativeLayout;
import com.ixdatia.fitness.R;

/**
 * Fills ItemHolder's fields by view id. ivItemCover and tvItemDes use ids from
 * com.ixdatia.fitness.R, and the rest use com.bokecc.dance.R, matching the annotations on
 * ItemHolder.
 */
public class MediaRecommendFeedAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind runs; a null value here is how unbind tells that the
   * bindings are already cleared.
   */
  private MediaRecommendFeedAdapter.ItemHolder target;

  @UiThread
  public MediaRecommendFeedAdapter$ItemHolder_ViewBinding(MediaRecommendFeedAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Here the bare R is the imported com.ixdatia.fitness.R, while neighbouring lines spell out
    // com.bokecc.dance.R. Changing the import therefore changes which id this line and the
    // tvItemDes line resolve.
    target.ivItemCover = (DynamicHeightImageView) Utils.findOptionalViewAsType(source, R.id.ivItemCover, "field 'ivItemCover'",DynamicHeightImageView.class);
    target.rlSubItemCover = (RCRatioRelativeLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rlSubItemCover, "field 'rlSubItemCover'",RCRatioRelativeLayout.class);
    target.rlDefaultCover = (RCRatioRelativeLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rlDefaultCover, "field 'rlDefaultCover'",RCRatioRelativeLayout.class);
    target.ivItemPlay = (ImageView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.ivItemPlay, "field 'ivItemPlay'",ImageView.class);
    target.tvItemDuration = (TextView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvItemDuration, "field 'tvItemDuration'",TextView.class);
    target.flItemDuration = (FrameLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.flItemDuration, "field 'flItemDuration'",FrameLayout.class);
    target.rlItemCover = (RelativeLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rlItemCover, "field 'rlItemCover'",RelativeLayout.class);
    target.tvItemDes = (TextView) Utils.findOptionalViewAsType(source, R.id.tvItemDes, "field 'tvItemDes'",TextView.class);
    target.ivItemAvatar = (CircleImageView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.ivItemAvatar, "field 'ivItemAvatar'",CircleImageView.class);
    target.tvItemTitle = (TextView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvItemTitle, "field 'tvItemTitle'",TextView.class);
    target.llItemTitle = (LinearLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.llItemTitle, "field 'llItemTitle'",LinearLayout.class);
    target.ivItemLike = (ImageView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.ivItemLike, "field 'ivItemLike'",ImageView.class);
    target.ivItemType = (ImageView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.ivItemType, "field 'ivItemType'",ImageView.class);
    target.tvItemType = (TextView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvItemType, "field 'tvItemType'",TextView.class);
    target.tvItemLike = (TextView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvItemLike, "field 'tvItemLike'",TextView.class);
    target.rlItemName = (RelativeLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rlItemName, "field 'rlItemName'",RelativeLayout.class);
    target.llItemBottom = (LinearLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.llItemBottom, "field 'llItemBottom'",LinearLayout.class);
    target.rlItemContainer = (RelativeLayout) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rlItemContainer, "field 'rlItemContainer'",RelativeLayout.class);
    // The field name and the resource id differ on this line and the next, so search the layout by
    // the snake_case id, not by the field name.
    target.tvFollowCommentLeft = (TextView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tv_follow_comment_left, "field 'tvFollowCommentLeft'",TextView.class);
    target.tvPlayTag = (TextView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tv_play_tag, "field 'tvPlayTag'",TextView.class);
    target.tvTitleTag = (TextView) Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvTitleTag, "field 'tvTitleTag'",TextView.class);
  }

  /**
   * Subclasses that override unbind must call this method, because it is what clears the holder's
   * fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local and this.target is nulled before the fields are cleared,
    // so a repeated call meets the null check below.
    MediaRecommendFeedAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemCover = null;
    target.rlSubItemCover = null;
    target.rlDefaultCover = null;
    target.ivItemPlay = null;
    target.tvItemDuration = null;
    target.flItemDuration = null;
    target.rlItemCover = null;
    target.tvItemDes = null;
    target.ivItemAvatar = null;
    target.tvItemTitle = null;
    target.llItemTitle = null;
    target.ivItemLike = null;
    target.ivItemType = null;
    target.tvItemType = null;
    target.tvItemLike = null;
    target.rlItemName = null;
    target.llItemBottom = null;
    target.rlItemContainer = null;
    target.tvFollowCommentLeft = null;
    target.tvPlayTag = null;
    target.tvTitleTag = null;
  }
}
