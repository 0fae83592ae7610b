/*
 * Connects AdFragment's view fields to the inflated layout and later releases them. The
 * constructor looks up each required view by id and type and writes it into the fragment. unbind
 * nulls the same fields and clears target, so a second unbind throws IllegalStateException.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.FullVideoView;
import com.ixdatia.fitness.R;

public class AdFragment_ViewBinding implements Unbinder {
  private AdFragment target;

  /**
   * Runs on the UI thread against the inflated layout. A missing view or one of the wrong type
   * makes Utils.findRequiredViewAsType fail, and the field name passed in is used in its message.
   */
  @UiThread
  public AdFragment_ViewBinding(AdFragment target, View source) {
    this.target = target;

    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", FullVideoView.class);
    target.mTvAdTime = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ad_time, "field 'mTvAdTime'", TextView.class);
    target.mIvSilence = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_silence, "field 'mIvSilence'", ImageView.class);
    target.mRlContainer = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlContainer'", RelativeLayout.class);
    target.mLlSeeMore = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_more, "field 'mLlSeeMore'", LinearLayout.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mIvNoWifi = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.play_btn_nowwifi_ad, "field 'mIvNoWifi'", ImageView.class);
    target.mPbAdVideo = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.pb_ad_video, "field 'mPbAdVideo'", ProgressBar.class);
  }

  /**
   * Clearing target first makes this method single-use; binding again needs a new binding
   * instance.
   */
  @Override
  @CallSuper
  public void unbind() {
    AdFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mTvAdTime = null;
    target.mIvSilence = null;
    target.mRlContainer = null;
    target.mLlSeeMore = null;
    target.mIvCover = null;
    target.mIvNoWifi = null;
    target.mPbAdVideo = null;
  }
}
