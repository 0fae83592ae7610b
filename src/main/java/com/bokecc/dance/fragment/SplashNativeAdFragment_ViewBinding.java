/*
 * Connects SplashNativeAdFragment's four view fields to its inflated layout when ButterKnife.bind
 * runs. The constructor looks up each required id in the source view and assigns it to the target;
 * unbind sets the same fields to null and drops the target.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class SplashNativeAdFragment_ViewBinding implements Unbinder {
  private SplashNativeAdFragment target;

  @UiThread
  public SplashNativeAdFragment_ViewBinding(SplashNativeAdFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.mIvAd = Utils.findRequiredViewAsType(source, R.id.iv_ad, "", ImageView.class);
    target.mTvToHome = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_to_index, "field 'mTvToHome'", TextView.class);
    target.mAdLogo = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ad_logo, "field 'mAdLogo'", TextView.class);
    target.mAdRoot = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ad_root, "field 'mAdRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashNativeAdFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAd = null;
    target.mTvToHome = null;
    target.mAdLogo = null;
    target.mAdRoot = null;
  }
}
