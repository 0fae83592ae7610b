/*
 * Fills the view fields of HomeFragment from its root view: the search row and its text, the
 * header, the download block with its icon and marker view, the tab strip, the frame around it and
 * the view pager. Every lookup is required and checks the view's type, except vDownloadNew. unbind
 * clears target first and then sets each field to null, so calling it twice throws
 * IllegalStateException.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.LayoutViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;

/**
 * Binds the header, download and tab views of HomeFragment. The imported R is com.bokecc.dance.R.
 * tvSearch, tabs, flTabs and viewpager take their ids from com.ixdatia.fitness.R.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_search, "field 'tvSearch'", TextView.class);
    // The field is bound as a LinearLayout, so the view with this id must be a LinearLayout or a
    // subclass of it.
    target.flHeader = Utils.findRequiredViewAsType(source, R.id.fl_header, "field 'flHeader'", LinearLayout.class);
    target.clDownload = Utils.findRequiredViewAsType(source, R.id.cl_download, "field 'clDownload'", ConstraintLayout.class);
    target.ivHomeDownload = Utils.findRequiredViewAsType(source, R.id.iv_home_download, "field 'ivHomeDownload'", ImageView.class);
    // This lookup has no type check, so the field takes the found view as a plain View of any
    // kind.
    target.vDownloadNew = Utils.findRequiredView(source, R.id.v_download_new, "field 'vDownloadNew'");
    target.tabs = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
    target.flTabs = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.fl_tabs, "field 'flTabs'", FrameLayout.class);
    // The pager is bound as the LayoutViewPager subclass, not a plain ViewPager, so the layout
    // must use that class.
    target.viewpager = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.viewpager, "field 'viewpager'", LayoutViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Because target is nulled on the first call, a second call throws here instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSearch = null;
    target.tvSearch = null;
    target.flHeader = null;
    target.clDownload = null;
    target.ivHomeDownload = null;
    target.vDownloadNew = null;
    target.tabs = null;
    target.flTabs = null;
    target.viewpager = null;
  }
}
