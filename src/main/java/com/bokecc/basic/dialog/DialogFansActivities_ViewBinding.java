/*
 * Assigns DialogFansActivities's twelve bound view fields from a source view and nulls them on
 * unbind. Every lookup is required and type-checked, so the layout must contain each id with a
 * matching view type, or construction throws.
 */
package com.bokecc.basic.dialog;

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

import com.bokecc.dance.R;

public class DialogFansActivities_ViewBinding implements Unbinder {
  private DialogFansActivities target;

  @UiThread
  public DialogFansActivities_ViewBinding(DialogFansActivities target, View source) {
    this.target = target;

    // Ids come from two R classes. image, iv_cover_gradient, tv_video_des, tv_comment_btn and
    // window use com.bokecc.dance.R; the rest use com.ixdatia.fitness.R, matching the @BindView
    // annotations.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    target.mIvVideoPic = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_video_pic, "field 'mIvVideoPic'", ImageView.class);
    target.mIvCoverGradient = Utils.findRequiredViewAsType(source, R.id.iv_cover_gradient, "field 'mIvCoverGradient'", ImageView.class);
    target.mTvVideoDes = Utils.findRequiredViewAsType(source, R.id.tv_video_des, "field 'mTvVideoDes'", TextView.class);
    target.mFlVideoContainer = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.fl_video_container, "field 'mFlVideoContainer'", FrameLayout.class);
    target.mTvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment_btn, "field 'mTvComment'", TextView.class);
    target.mWindow = Utils.findRequiredViewAsType(source, R.id.window, "field 'mWindow'", LinearLayout.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_close, "field 'mIvClose'", ImageView.class);
    // rl_root must be a RelativeLayout; the dialog also casts its background to GradientDrawable
    // when a background colour is given.
    target.mRlRoot = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is read and cleared first, so a second unbind throws IllegalStateException.
    DialogFansActivities target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any dialog code that reaches a bound view, such as a click handler calling
    // jumpToActivity's dismiss path or bindData, sees null fields.
    target.mImage = null;
    target.mTvTitle = null;
    target.mIvAvatar = null;
    target.mTvUserName = null;
    target.mIvVideoPic = null;
    target.mIvCoverGradient = null;
    target.mTvVideoDes = null;
    target.mFlVideoContainer = null;
    target.mTvComment = null;
    target.mWindow = null;
    target.mIvClose = null;
    target.mRlRoot = null;
  }
}
