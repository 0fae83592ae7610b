/*
 * Connects the tab strip and pager fields of SongFragmentNew to views in its inflated layout, and
 * clears them again. The constructor finds each view by id and checks its type. unbind sets both
 * fields to null and drops the target, so a second unbind throws instead of failing without
 * notice.
 */
package com.bokecc.dance.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.ixdatia.fitness.R;

public class SongFragmentNew_ViewBinding implements Unbinder {
  private SongFragmentNew target;

  @UiThread
  public SongFragmentNew_ViewBinding(SongFragmentNew target, View source) {
    this.target = target;

    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", PagerSlidingTabStrip.class);
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SongFragmentNew target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mViewpager = null;
  }
}
