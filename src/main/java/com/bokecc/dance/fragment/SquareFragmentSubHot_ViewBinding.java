/*
 * Butter Knife binding for SquareFragmentSubHot: the constructor looks up the two required views
 * in source and stores them on the target, throwing if either is missing or has the wrong type.
 */
package com.bokecc.dance.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.fitness.R;

public class SquareFragmentSubHot_ViewBinding implements Unbinder {
  private SquareFragmentSubHot target;

  @UiThread
  public SquareFragmentSubHot_ViewBinding(SquareFragmentSubHot target, View source) {
    this.target = target;

    target.mSrlContainer = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSrlContainer'", SmartPullableLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SquareFragmentSubHot target = this.target;
    // Clearing target first makes a second unbind call fail here instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSrlContainer = null;
    target.mRecyclerView = null;
  }
}
