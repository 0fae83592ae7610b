/*
 * Finds each of the fragment's six bound views in the inflated root by id and assigns them to the
 * fragment's fields. ButterKnife's required lookups throw an error naming the field when a view is
 * missing or has the wrong type. unbind nulls those fields again and may run only once per
 * binding.
 */
package com.bokecc.dance.media.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;

public class MediaSendFlowerDialogViewPagerFragment_ViewBinding implements Unbinder {
  private MediaSendFlowerDialogViewPagerFragment target;

  @UiThread
  public MediaSendFlowerDialogViewPagerFragment_ViewBinding(
      MediaSendFlowerDialogViewPagerFragment target, View source) {
    this.target = target;

    target.pstMediaTab = Utils.findRequiredViewAsType(source, R.id.pst_media_tab, "field 'pstMediaTab'", PagerSlidingTabStrip.class);
    target.llMediaTab = Utils.findRequiredViewAsType(source, R.id.ll_media_tab, "field 'llMediaTab'", LinearLayout.class);
    target.vMediaLine = Utils.findRequiredView(source, R.id.v_media_line, "field 'vMediaLine'");
    target.vpMedia = Utils.findRequiredViewAsType(source, R.id.vp_media, "field 'vpMedia'", CustomViewPager.class);
    target.mCloseView = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_close, "field 'mCloseView'", ImageView.class);
    target.vSendOuter = Utils.findRequiredView(source, R.id.v_send_outer, "field 'vSendOuter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaSendFlowerDialogViewPagerFragment target = this.target;
    // A second unbind fails fast instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the reference to the fragment first, so the binding no longer holds the fragment after
    // unbinding.
    this.target = null;

    target.pstMediaTab = null;
    target.llMediaTab = null;
    target.vMediaLine = null;
    target.vpMedia = null;
    target.mCloseView = null;
    target.vSendOuter = null;
  }
}
