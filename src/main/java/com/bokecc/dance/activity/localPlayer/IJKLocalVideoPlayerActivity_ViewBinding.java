/*
 * Butter Knife binding for IJKLocalVideoPlayerActivity. The constructor looks up nine views under
 * the source view and writes them straight into the activity's fields, and unbind sets the same
 * nine fields back to null. The activity's view fields are usable only between construction and
 * unbind. Unbind may run once, because it empties the stored target. The menu view is bound as a
 * MenuController, which has its own binding class.
 */
package com.bokecc.dance.activity.localPlayer;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.ads.view.TDNativeAdContainer;
import com.ixdatia.libijk.core.IjkVideoView;

public class IJKLocalVideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind and is null afterwards, which is how unbind
   * detects a second call.
   */
  private IJKLocalVideoPlayerActivity target;

  /**
   * Every lookup is required: a missing id or a view of another class makes Butter Knife throw,
   * with the quoted field text in the message. Ids come from both com.bokecc.dance.R and
   * com.ixdatia.fitness.R, so each id must exist in the R class named.
   */
  @UiThread
  public IJKLocalVideoPlayerActivity_ViewBinding(IJKLocalVideoPlayerActivity target, View source) {
    this.target = target;

    // The cast target is the same-package MenuController, so the view at video_menu must be that
    // class or a subclass.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
    target.mMenuController = Utils.findRequiredViewAsType(source, R.id.video_menu, "field 'mMenuController'", MenuController.class);
    target.mRlProjectionControlPanel = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_projection_control_panel, "field 'mRlProjectionControlPanel'", RelativeLayout.class);
    target.mIvProjection = Utils.findRequiredViewAsType(source, R.id.tv_projection, "field 'mIvProjection'", TextView.class);
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_projection_device_name, "field 'mTvDeviceName'", TextView.class);
    target.mTvProjectionExit = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_projection_exit, "field 'mTvProjectionExit'", TextView.class);
    target.mPlayEndAdView = Utils.findRequiredViewAsType(source, R.id.ad_playend, "field 'mPlayEndAdView'", AdVideoPlayEndView.class);
    target.mPlayFrontAdView = Utils.findRequiredViewAsType(source, R.id.ad_play_front, "field 'mPlayFrontAdView'", AdVideoPlayEndView.class);
    target.mPauseAdContainer = Utils.findRequiredViewAsType(source, R.id.v_pause_ad_container, "field 'mPauseAdContainer'", TDNativeAdContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field cleared before the views are released, so a
    // repeated unbind throws instead of touching the activity again.
    IJKLocalVideoPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the constructor assigned, in the same order.
    target.mVideoView = null;
    target.mMenuController = null;
    target.mRlProjectionControlPanel = null;
    target.mIvProjection = null;
    target.mTvDeviceName = null;
    target.mTvProjectionExit = null;
    target.mPlayEndAdView = null;
    target.mPlayFrontAdView = null;
    target.mPauseAdContainer = null;
  }
}
