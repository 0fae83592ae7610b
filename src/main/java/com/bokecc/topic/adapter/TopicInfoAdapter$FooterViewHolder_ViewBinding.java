/*
 * Binds the two views of the topic adapter's empty-list footer holder to its fields by id, and
 * unbind clears them again.
 */
package com.bokecc.topic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TopicInfoAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private TopicInfoAdapter.FooterViewHolder target;

  @UiThread
  public TopicInfoAdapter$FooterViewHolder_ViewBinding(TopicInfoAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    target.mIvphoto = Utils.findRequiredViewAsType(source, R.id.ivphoto, "field 'mIvphoto'", ImageView.class);
    target.mTvrotate = Utils.findRequiredViewAsType(source, R.id.tvrotate, "field 'mTvrotate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicInfoAdapter.FooterViewHolder target = this.target;
    // A second unbind call finds the target already nulled and throws, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvphoto = null;
    target.mTvrotate = null;
  }
}
