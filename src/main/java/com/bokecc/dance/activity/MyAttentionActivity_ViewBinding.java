/*
 * Wires MyAttentionActivity's annotated fields to views found in a root view by id, with a type
 * check on each, and unbind clears them. unbind works only once: a second call finds target
 * already null and throws. The ids must match the activity's @BindView annotations, so these
 * lookups must change whenever those annotations do.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.ixdatia.fitness.R;

public class MyAttentionActivity_ViewBinding implements Unbinder {
  private MyAttentionActivity target;

  @UiThread
  public MyAttentionActivity_ViewBinding(MyAttentionActivity target, View source) {
    this.target = target;

    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTvTitle'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rcv_attention, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAttentionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, then nulls the activity's view fields.
    this.target = null;

    target.mTvBack = null;
    target.mTvTitle = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
