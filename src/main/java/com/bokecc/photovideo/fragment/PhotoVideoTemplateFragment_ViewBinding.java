/*
 * Wires a PhotoVideoTemplateFragment's view fields to views in an inflated layout, and later
 * releases them through the Butterknife Unbinder contract. The constructor looks up each id in the
 * given source view and assigns the result to the matching field. unbind nulls those same fields
 * so the fragment keeps no view references. Construct it once the layout exists, and call unbind
 * at most once.
 */
package com.bokecc.photovideo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class PhotoVideoTemplateFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the bindings as cleared.
   */
  private PhotoVideoTemplateFragment target;

  @UiThread
  public PhotoVideoTemplateFragment_ViewBinding(PhotoVideoTemplateFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the source view or the view
    // found is of another type.
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mTvBack'", ImageView.class);
    target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
    target.mTvfinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvfinish'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // These three ids come from com.bokecc.dance.R and the ones above from com.ixdatia.fitness.R.
    // All of them must exist in the same source view.
    target.mViewPager = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mLlNoNetwork = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_no_network, "field 'mLlNoNetwork'", LinearLayout.class);
    target.mTvReload = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_reload, "field 'mTvReload'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoVideoTemplateFragment target = this.target;
    // A second unbind call fails here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mRlRoot = null;
    target.mTvfinish = null;
    target.mRecyclerView = null;
    target.mViewPager = null;
    target.mLlNoNetwork = null;
    target.mTvReload = null;
  }
}
