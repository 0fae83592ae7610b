/*
 * Butter Knife view binding for TinyNewDanceActivity: the constructor finds the required views in
 * source and assigns them to the activity's fields, and it attaches a debouncing click listener on
 * ivback that calls onViewClicked. unbind clears those fields and the listener, and a second
 * unbind throws.
 */
package com.bokecc.tinyvideo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.fitness.R;

public class TinyNewDanceActivity_ViewBinding implements Unbinder {
  private TinyNewDanceActivity target;

  /**
   * Kept only so that unbind can detach its click listener.
   */
  private View ivBackView;

  @UiThread
  public TinyNewDanceActivity_ViewBinding(final TinyNewDanceActivity target, View source) {
    this.target = target;

    View view;
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mIvfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvfinish'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rcv_attention, "field 'mRecyclerView'", RecyclerView.class);
    target.mSrlContainer = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'mSrlContainer'", SmartPullableLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // Only the click handler is bound to ivback; no field receives this view.
    view = Utils.findRequiredView(source, R.id.ivback, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TinyNewDanceActivity target = this.target;
    // The target is nulled on the first call, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mIvfinish = null;
    target.mRecyclerView = null;
    target.mSrlContainer = null;
    target.mTitle = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
