package com.bokecc.dance.views;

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
import com.bokecc.dance.player.views.MediaWrapperView;
import com.bokecc.dance.views.CircleImageView;

/**
 * Binds the @BindView fields of ItemVideoView to the views of its layout, as ButterKnife's
 * generated bindings do. Each lookup throws if the view is missing or has another type.
 */
public class ItemVideoView_ViewBinding implements Unbinder {
  private ItemVideoView target;

  @UiThread
  public ItemVideoView_ViewBinding(ItemVideoView target) {
    this(target, target);
  }

  @UiThread
  public ItemVideoView_ViewBinding(final ItemVideoView target, View source) {
    this.target = target;

    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", CircleImageView.class);
    target.ivHeaderFloat = Utils.findRequiredViewAsType(source, R.id.iv_header_float, "field 'ivHeaderFloat'", CircleImageView.class);
    target.mMediaWrapperView = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.media_wrapper_view, "field 'mMediaWrapperView'", MediaWrapperView.class);
    target.rlVideoRoot = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_video_root, "field 'rlVideoRoot'", RelativeLayout.class);
    target.tvFollow = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_follow, "field 'tvFollow'", TextView.class);
    target.llVideoBottom = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.ll_video_bottom, "field 'llVideoBottom'", LinearLayout.class);
    target.ivShare = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_share, "field 'ivShare'", ImageView.class);
    target.tvFlowerCount = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_flower_count, "field 'tvFlowerCount'", TextView.class);
    target.tvCommentsCount = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_comments_count, "field 'tvCommentsCount'", TextView.class);
    target.tvTeamName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_team_name, "field 'tvTeamName'", TextView.class);
    target.ll_other_opt = Utils.findRequiredViewAsType(source, R.id.ll_other_opt, "field 'll_other_opt'", LinearLayout.class);
    target.ivDetail = Utils.findRequiredViewAsType(source, R.id.iv_detail, "field 'ivDetail'", ImageView.class);
    target.tv_remove_dance = Utils.findRequiredViewAsType(source, R.id.tv_remove_dance, "field 'tv_remove_dance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemVideoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHeader = null;
    target.ivHeaderFloat = null;
    target.mMediaWrapperView = null;
    target.rlVideoRoot = null;
    target.tvFollow = null;
    target.llVideoBottom = null;
    target.ivShare = null;
    target.tvFlowerCount = null;
    target.tvCommentsCount = null;
    target.tvTeamName = null;
    target.ll_other_opt = null;
    target.ivDetail = null;
    target.tv_remove_dance = null;
  }
}
