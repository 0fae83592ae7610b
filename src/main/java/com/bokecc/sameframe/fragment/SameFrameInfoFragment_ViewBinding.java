/*
 * Links the fragment's view fields to views in its inflated layout, sends clicks on the back text
 * and the shoot image to onViewClicked, and undoes all of it in unbind.
 */
package com.bokecc.sameframe.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class SameFrameInfoFragment_ViewBinding implements Unbinder {
  private SameFrameInfoFragment target;

  /**
   * The back and shoot views are kept so unbind can remove their click listeners.
   */
  private View tvBackView;

  private View ivPaisheView;

  /**
   * Each required lookup throws an exception naming the field if its view is missing from the
   * layout.
   */
  @UiThread
  public SameFrameInfoFragment_ViewBinding(final SameFrameInfoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    tvBackView = view;
    // The debouncing listener ignores repeat clicks that arrive before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_paishe, "field 'mIvPaishe' and method 'onViewClicked'");
    target.mIvPaishe = Utils.castView(view, com.bokecc.dance.R.id.iv_paishe, "field 'mIvPaishe'", ImageView.class);
    ivPaisheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.bottom_line = Utils.findRequiredView(source, com.bokecc.dance.R.id.bottom_line, "field 'bottom_line'");
    target.mIvSameframeGuide = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_sameframe_guide, "field 'mIvSameframeGuide'", ImageView.class);
    target.mLlSameframeGuide = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_sameframe_guide, "field 'mLlSameframeGuide'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SameFrameInfoFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTitle = null;
    target.mRecyclerView = null;
    target.mIvPaishe = null;
    target.bottom_line = null;
    target.mIvSameframeGuide = null;
    target.mLlSameframeGuide = null;

    // Listeners are removed so the views no longer hold a reference to the fragment.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    ivPaisheView.setOnClickListener(null);
    ivPaisheView = null;
  }
}
