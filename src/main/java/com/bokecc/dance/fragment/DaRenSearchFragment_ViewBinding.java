/*
 * Copies five views from the inflated search layout into DaRenSearchFragment's fields when it is
 * constructed, and nulls them in unbind(). findRequiredViewAsType throws if an id is missing or
 * the view has the wrong type, and names the field in its message. tv_no_result is resolved
 * through the com.bokecc.dance R class. unbind() works once, because target is cleared before the
 * fields and a second call throws.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.fitness.R;

public class DaRenSearchFragment_ViewBinding implements Unbinder {
  private DaRenSearchFragment target;

  @UiThread
  public DaRenSearchFragment_ViewBinding(DaRenSearchFragment target, View source) {
    this.target = target;

    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEtSearch'", ClearableEditText.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", SmartPullableLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvNoResult = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_no_result, "field 'mTvNoResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DaRenSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtSearch = null;
    target.mTvBack = null;
    target.mPullLayout = null;
    target.mRecyclerView = null;
    target.mTvNoResult = null;
  }
}
