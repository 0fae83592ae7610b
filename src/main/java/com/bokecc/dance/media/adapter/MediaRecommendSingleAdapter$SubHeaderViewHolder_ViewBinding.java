/*
 * Binds the ad WebView and its RelativeLayout container of
 * MediaRecommendSingleAdapter.SubHeaderViewHolder, and nulls both on unbind. A missing or wrongly
 * typed view throws while binding, and a second unbind throws IllegalStateException.
 */
package com.bokecc.dance.media.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.tencent.smtt.sdk.WebView;

public class MediaRecommendSingleAdapter$SubHeaderViewHolder_ViewBinding implements Unbinder {
  private MediaRecommendSingleAdapter.SubHeaderViewHolder target;

  @UiThread
  public MediaRecommendSingleAdapter$SubHeaderViewHolder_ViewBinding(MediaRecommendSingleAdapter.SubHeaderViewHolder target,
      View source) {
    this.target = target;

    // The WebView class named here must match the class used in the layout, or the typed lookup
    // throws.
    target.webViewMediaAd = Utils.findRequiredViewAsType(source, R.id.webView_media_ad, "field 'webViewMediaAd'", WebView.class);
    target.rlMediaAd = Utils.findRequiredViewAsType(source, R.id.rl_media_ad, "field 'rlMediaAd'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaRecommendSingleAdapter.SubHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewMediaAd = null;
    target.rlMediaAd = null;
  }
}
