/*
 * Fills the activity's view fields by looking up each id in the source view, and unbind sets them
 * back to null. Clearing the target reference on unbind makes a second unbind throw instead of
 * running twice.
 */
package com.bokecc.topic.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TopicInfoActivity_ViewBinding implements Unbinder {
  private TopicInfoActivity target;

  /**
   * Each lookup fails if the id is missing or has another view type, and the quoted field name
   * goes into the error message.
   */
  @UiThread
  public TopicInfoActivity_ViewBinding(TopicInfoActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mBgView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.bg_view, "field 'mBgView'", RelativeLayout.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    target.mTvJoin = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_join, "field 'mTvJoin'", TextView.class);
    target.mIvShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'mIvShare'", ImageView.class);
    target.mTvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'mTvShare'", TextView.class);
    target.mLayoutJoin = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_join, "field 'mLayoutJoin'", LinearLayout.class);
    target.mTvJoin2 = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_join2, "field 'mTvJoin2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicInfoActivity target = this.target;
    // target is null only after an earlier unbind, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mBgView = null;
    target.mTvBack = null;
    target.mTitle = null;
    target.mTvJoin = null;
    target.mIvShare = null;
    target.mTvShare = null;
    target.mLayoutJoin = null;
    target.mTvJoin2 = null;
  }
}
