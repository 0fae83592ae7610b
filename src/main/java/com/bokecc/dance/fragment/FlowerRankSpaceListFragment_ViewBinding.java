/*
 * Fills the view fields of FlowerRankSpaceListFragment from its root view when constructed: the
 * tab strip, the view pager, a CircleImageView avatar, a TextView and a RelativeLayout. Each
 * lookup is required, so a missing view or one of the wrong type fails at bind time. unbind sets
 * all the fields back to null.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.ixdatia.fitness.R;

/**
 * Binds five views. R is imported as com.ixdatia.fitness.R for tabs and viewpager. The other three
 * ids use com.bokecc.dance.R fully qualified.
 */
public class FlowerRankSpaceListFragment_ViewBinding implements Unbinder {
  private FlowerRankSpaceListFragment target;

  @UiThread
  public FlowerRankSpaceListFragment_ViewBinding(FlowerRankSpaceListFragment target,
      View source) {
    this.target = target;

    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", PagerSlidingTabStrip.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    // These three ids exist only in com.bokecc.dance.R, which is why they are written with the
    // full package name.
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ivUserAvatar, "field 'ivUserAvatar'", CircleImageView.class);
    target.tvPraiseDesc = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tvPraiseDesc, "field 'tvPraiseDesc'", TextView.class);
    target.rlPraiseTa = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rlPraiseTa, "field 'rlPraiseTa'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowerRankSpaceListFragment target = this.target;
    // target is cleared before the fields, so a second unbind reaches this throw instead of
    // quietly running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mViewpager = null;
    target.ivUserAvatar = null;
    target.tvPraiseDesc = null;
    target.rlPraiseTa = null;
  }
}
