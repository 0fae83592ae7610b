/*
 * Links the banner header holder's four views (the sized frame, the auto-scrolling pager, its page
 * indicator and the barrage view) to the views with matching ids in the header layout, and clears
 * them on unbind. All lookups happen in the constructor and fail if an id is missing or the view
 * has the wrong class.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.AutoScrollViewPager;
import com.kd.easybarrage.BarrageView;
import com.viewpagerindicator.CirclePageIndicator;

public class DaRenListAdapter$ItemBannerHeaderHolder_ViewBinding implements Unbinder {
  private DaRenListAdapter.ItemBannerHeaderHolder target;

  @UiThread
  public DaRenListAdapter$ItemBannerHeaderHolder_ViewBinding(
      DaRenListAdapter.ItemBannerHeaderHolder target, View source) {
    this.target = target;

    target.mRatioScrollViewPager = Utils.findRequiredViewAsType(source, R.id.radio_scroll_pager, "field 'mRatioScrollViewPager'", FrameLayout.class);
    target.mScrollViewPager = Utils.findRequiredViewAsType(source, R.id.scroll_pager, "field 'mScrollViewPager'", AutoScrollViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mPageIndicator'", CirclePageIndicator.class);
    target.barrageView = Utils.findRequiredViewAsType(source, R.id.barrageView, "field 'barrageView'", BarrageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DaRenListAdapter.ItemBannerHeaderHolder target = this.target;
    // The check on target makes a repeated unbind throw. The field is nulled before the views, so
    // the binding keeps no reference to the holder afterward.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRatioScrollViewPager = null;
    target.mScrollViewPager = null;
    target.mPageIndicator = null;
    target.barrageView = null;
  }
}
