/*
 * Connects each view field of a search-result video card holder to its view in the inflated row by
 * resource id, and clears those fields again on unbind. The constructor fills all sixteen fields
 * from the given source view, and unbind sets the same sixteen to null and forgets the holder, so
 * the two must be called in that order and unbind only once.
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

import com.bokecc.dance.views.BoldTextView;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.bokecc.dance.views.tdwidget.TDTextView;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.ixdatia.fitness.R;

public class SearchResultSingleAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled; null once unbind has run, which is how a second unbind is
   * detected.
   */
  private SearchResultSingleAdapter.ItemHolder target;

  /**
   * Each lookup requires the id to exist under source and the view to have the listed class, and
   * fails with the quoted field name otherwise, so a layout change that drops or retypes one of
   * these views breaks the bind at this point rather than later at first use.
   */
  @UiThread
  public SearchResultSingleAdapter$ItemHolder_ViewBinding(SearchResultSingleAdapter.ItemHolder target, View source) {
    this.target = target;

    target.ivItemCover = Utils.findRequiredViewAsType(source, R.id.ivItemCover, "field 'ivItemCover'", DynamicHeightImageView.class);
    target.ivmaskbg = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ivmaskbg, "field 'ivmaskbg'", ImageView.class);
    target.tvItemDes = Utils.findRequiredViewAsType(source, R.id.tvItemDes, "field 'tvItemDes'", BoldTextView.class);
    target.tcVideoTags = Utils.findRequiredViewAsType(source, R.id.tc_video_tags, "field 'tcVideoTags'", TagCloudLayout.class);
    target.tvTagView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_tag_view, "field 'tvTagView'", TDTextView.class);
    target.tvFlower = Utils.findRequiredViewAsType(source, R.id.tv_flower, "field 'tvFlower'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvPlayCount = Utils.findRequiredViewAsType(source, R.id.tv_play_count, "field 'tvPlayCount'", TextView.class);
    target.tvCommentsCount = Utils.findRequiredViewAsType(source, R.id.tv_comments_count, "field 'tvCommentsCount'", TextView.class);
    target.tvVideoDuration = Utils.findRequiredViewAsType(source, R.id.tv_video_duration, "field 'tvVideoDuration'", TextView.class);
    target.tvAdLogo = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ad_logo, "field 'tvAdLogo'", TextView.class);
    target.ivTag = Utils.findRequiredViewAsType(source, R.id.iv_tag, "field 'ivTag'", CircleImageView.class);
    target.llVideoInfo = Utils.findRequiredViewAsType(source, R.id.ll_video_info, "field 'llVideoInfo'", LinearLayout.class);
    target.rlItemContainer = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rlItemContainer, "field 'rlItemContainer'", RelativeLayout.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_album, "field 'tvAlbum'", TextView.class);
    target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
  }

  /**
   * Releases the holder's view references so the row views are not kept alive through the holder
   * after it is discarded.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchResultSingleAdapter.ItemHolder target = this.target;
    // A second call, or a call after the target was cleared, is rejected instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemCover = null;
    target.ivmaskbg = null;
    target.tvItemDes = null;
    target.tcVideoTags = null;
    target.tvTagView = null;
    target.tvFlower = null;
    target.tvTime = null;
    target.tvPlayCount = null;
    target.tvCommentsCount = null;
    target.tvVideoDuration = null;
    target.tvAdLogo = null;
    target.ivTag = null;
    target.llVideoInfo = null;
    target.rlItemContainer = null;
    target.tvAlbum = null;
    target.mIvPlay = null;
  }
}
