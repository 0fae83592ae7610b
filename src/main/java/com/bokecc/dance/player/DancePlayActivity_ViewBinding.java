/*
 * Binds views from a layout into the fields of a DancePlayActivity through ButterKnife, then
 * clears those fields again. The constructor looks up each view by id under the given source view
 * and stores it in the matching activity field. unbind() sets each of those fields back to null
 * and drops the stored activity, so it works only once per binding. The constructor and unbind()
 * touch the same set of fields, and a field added to one must also be added to the other.
 */
package com.bokecc.dance.player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.view.AdVideoPlayEndView;
import com.bokecc.dance.ads.view.TDNativeAdContainer;
import com.bokecc.dance.media.tinyvideo.VideoTextureView;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class DancePlayActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind(); a null value means the bindings have
   * already been cleared.
   */
  private DancePlayActivity target;

  /**
   * Every lookup here is required, so ButterKnife throws if a view is absent under source or has
   * the wrong class; the first failing id stops the binding part way through.
   */
  @UiThread
  public DancePlayActivity_ViewBinding(DancePlayActivity target, View source) {
    this.target = target;

    // The quoted field name only serves as the text of the error thrown when this view cannot be
    // found or cast.
    target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lotv_large_zan, "field 'mLottieAnimationView'", LottieAnimationView.class);
    target.mRlProjection = Utils.findRequiredViewAsType(source, R.id.rl_projection_search, "field 'mRlProjection'", RelativeLayout.class);
    // This id comes from com.ixdatia.fitness.R, not the app's R. Keep each id with its own R
    // class, since the same name in the other class may not exist or may hold a different value.
    target.mRlProjectionPanel = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_projection_control_panel, "field 'mRlProjectionPanel'", RelativeLayout.class);
    target.mIvMinProjection = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_min_projection, "field 'mIvMinProjection'", ImageView.class);
    target.mIvMinSlow = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_min_slow, "field 'mIvMinSlow'", ImageView.class);
    target.mIvMinMirror = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_min_mirror, "field 'mIvMinMirror'", ImageView.class);
    target.mTvDeviceName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_projection_device_name, "field 'mTvDeviceName'", TextView.class);
    target.mTvProjectionExit = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_projection_exit, "field 'mTvProjectionExit'", TextView.class);
    target.mTvProjectionReplay = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_projection_replay, "field 'mTvProjectionReplay'", TextView.class);
    // These three ids, like others below, come from the app's own R, so this layout mixes ids from
    // both R classes; changing which R an id comes from changes which view is found.
    target.iv_min_define_1 = Utils.findRequiredViewAsType(source, R.id.iv_min_define_1, "field 'iv_min_define_1'", ImageView.class);
    target.iv_min_define_2 = Utils.findRequiredViewAsType(source, R.id.iv_min_define_2, "field 'iv_min_define_2'", ImageView.class);
    target.rl_min_define = Utils.findRequiredViewAsType(source, R.id.rl_min_define, "field 'rl_min_define'", RelativeLayout.class);
    target.rl_min_opts = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_min_opts, "field 'rl_min_opts'", RelativeLayout.class);
    target.mTvGoFitImmerse = Utils.findRequiredViewAsType(source, R.id.tv_go_fit_immersive, "field 'mTvGoFitImmerse'", TextView.class);
    target.mLlFitImmerseContainer = Utils.findRequiredViewAsType(source, R.id.ll_fit_immersive_container, "field 'mLlFitImmerseContainer'", LinearLayout.class);
    target.tvBackOPPO = Utils.findRequiredViewAsType(source, R.id.tvBackOPPO, "field 'tvBackOPPO'", TextView.class);
    // The declared class must match the view in the layout; a plain TextureView or other class at
    // this id makes the typed lookup fail.
    target.mVideoView = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.video_texture_view, "field 'mVideoView'", VideoTextureView.class);
    target.bufferProgressBar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.bufferProgressBar, "field 'bufferProgressBar'", ProgressBar.class);
    target.mBtnPlay = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.play_btn_nowifi, "field 'mBtnPlay'", ImageView.class);
    target.layoutsend = Utils.findRequiredViewAsType(source, R.id.layoutsend, "field 'layoutsend'", LinearLayout.class);
    target.mIvPlayerBack = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_player_back, "field 'mIvPlayerBack'", ImageView.class);
    target.mPlayEndAdView = Utils.findRequiredViewAsType(source, R.id.ad_playend, "field 'mPlayEndAdView'", AdVideoPlayEndView.class);
    target.mPlayFrontAdView = Utils.findRequiredViewAsType(source, R.id.ad_play_front, "field 'mPlayFrontAdView'", AdVideoPlayEndView.class);
    target.mSeekbarAB = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.player_overlay_seekbarAB, "field 'mSeekbarAB'", RangeSeekBar.class);
    target.mPauseAdContainer = Utils.findRequiredViewAsType(source, R.id.v_pause_ad_container, "field 'mPauseAdContainer'", TDNativeAdContainer.class);
    target.mFlPlayEnd = Utils.findRequiredViewAsType(source, R.id.fl_play_end, "field 'mFlPlayEnd'", FrameLayout.class);
    // This and the next lookup use the untyped form, so any view class is accepted at these ids
    // and the fields hold a plain View.
    target.mFinishViewP = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.rl_finish_p, "field 'mFinishViewP'");
    target.mFinishViewL = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.rl_finish_l, "field 'mFinishViewL'");
  }

  /**
   * May run only once per binding; it clears the activity's view fields so they no longer point at
   * the views bound above.
   */
  @Override
  @CallSuper
  public void unbind() {
    DancePlayActivity target = this.target;
    // A second call throws here, before any field is touched, so a repeated unbind fails loudly
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is dropped before the fields are cleared, which makes any later call
    // fail at the check above.
    this.target = null;

    // After this point the activity reads null from each of these fields, so activity code that
    // uses them once unbind() has run gets a null.
    target.mLottieAnimationView = null;
    target.mRlProjection = null;
    target.mRlProjectionPanel = null;
    target.mIvMinProjection = null;
    target.mIvMinSlow = null;
    target.mIvMinMirror = null;
    target.mTvDeviceName = null;
    target.mTvProjectionExit = null;
    target.mTvProjectionReplay = null;
    target.iv_min_define_1 = null;
    target.iv_min_define_2 = null;
    target.rl_min_define = null;
    target.rl_min_opts = null;
    target.mTvGoFitImmerse = null;
    target.mLlFitImmerseContainer = null;
    target.tvBackOPPO = null;
    target.mVideoView = null;
    target.bufferProgressBar = null;
    target.mBtnPlay = null;
    target.layoutsend = null;
    target.mIvPlayerBack = null;
    target.mPlayEndAdView = null;
    target.mPlayFrontAdView = null;
    target.mSeekbarAB = null;
    target.mPauseAdContainer = null;
    target.mFlPlayEnd = null;
    target.mFinishViewP = null;
    // This last field, like every field above, has a matching assignment in the constructor.
    target.mFinishViewL = null;
  }
}
