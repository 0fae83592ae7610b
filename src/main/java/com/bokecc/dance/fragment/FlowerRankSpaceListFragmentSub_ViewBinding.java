/*
 * Links two fields of FlowerRankSpaceListFragmentSub to views in its root view: the empty-state
 * text and the swipe-refresh container. unbind sets both back to null after clearing target, so
 * any second call throws IllegalStateException.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;

public class FlowerRankSpaceListFragmentSub_ViewBinding implements Unbinder {
  private FlowerRankSpaceListFragmentSub target;

  @UiThread
  public FlowerRankSpaceListFragmentSub_ViewBinding(FlowerRankSpaceListFragmentSub target,
      View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    // This id comes from com.ixdatia.fitness.R, while empty_view comes from com.bokecc.dance.R.
    // Both lookups are required and fail if the view is missing or has the wrong type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowerRankSpaceListFragmentSub target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mSwipeRefreshLayout = null;
  }
}
