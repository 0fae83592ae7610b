/*
 * Binds the views of a reward-video fragment's layout onto that fragment's fields and later clears
 * them. The constructor looks up each required view in the given source view by id and assigns it,
 * cast to the field's class, directly to the target's fields; unbind then nulls those same fields.
 * The two calls pair up: unbind may run once per constructed binding, because it nulls its own
 * target reference and a second call throws IllegalStateException.
 */
package com.bokecc.dance.ads.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;
import com.ixdatia.libijk.core.IjkVideoView;

public class TDRewardVideoFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private TDRewardVideoFragment target;

  @UiThread
  public TDRewardVideoFragment_ViewBinding(TDRewardVideoFragment target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call fails when the id is absent from source or the view is not
    // of the given class, and the quoted field text is the description used in that failure. These
    // direct assignments require the fragment fields to be non-private.
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mIvAudioToggle = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_audio_toggle, "field 'mIvAudioToggle'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", IjkVideoView.class);
    // Bound as a plain View with no type check, so any view class at this id is accepted.
    target.mViewRoot = Utils.findRequiredView(source, R.id.ll_root, "field 'mViewRoot'");
    target.mRlActionBar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_action_bar, "field 'mRlActionBar'", RelativeLayout.class);
    target.mRlEndHtmlPanel = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_end_html, "field 'mRlEndHtmlPanel'", RelativeLayout.class);
    target.mEndWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mEndWebView'", WebView.class);
    target.mRlEndPanel = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_end, "field 'mRlEndPanel'", RelativeLayout.class);
    target.mIvIconUrl = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_ad_icon, "field 'mIvIconUrl'", ImageView.class);
    target.mTvAdTitle = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ad_title, "field 'mTvAdTitle'", TextView.class);
    target.mTvAdDes = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ad_des, "field 'mTvAdDes'", TextView.class);
    target.mTvAction = Utils.findRequiredViewAsType(source, R.id.tv_action, "field 'mTvAction'", TextView.class);
    target.mTvEndAction = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_end_action, "field 'mTvEndAction'", TextView.class);
    target.mIvAppBg = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_ad_app_bg, "field 'mIvAppBg'", ImageView.class);
    target.mIvAppIcon = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_ad_app_icon, "field 'mIvAppIcon'", ImageView.class);
    target.mTvAppName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ad_app_name, "field 'mTvAppName'", TextView.class);
    target.mTvAppDes = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ad_app_des, "field 'mTvAppDes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local before the field is nulled so the fields below can still be reached and
    // cleared.
    TDRewardVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment keeps no view references
    // after unbinding.
    target.mTvTime = null;
    target.mIvClose = null;
    target.mIvAudioToggle = null;
    target.mVideoView = null;
    target.mViewRoot = null;
    target.mRlActionBar = null;
    target.mRlEndHtmlPanel = null;
    target.mEndWebView = null;
    target.mRlEndPanel = null;
    target.mIvIconUrl = null;
    target.mTvAdTitle = null;
    target.mTvAdDes = null;
    target.mTvAction = null;
    target.mTvEndAction = null;
    target.mIvAppBg = null;
    target.mIvAppIcon = null;
    target.mTvAppName = null;
    target.mTvAppDes = null;
  }
}
