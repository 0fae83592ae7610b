/*
 * Binds the single custom item view of the topic adapter's entry row to the holder's field by id,
 * and clears it on unbind. unbind may run only once, because the target is nulled before the
 * field.
 */
package com.bokecc.topic.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.topic.view.TopicItemView;

public class TopicInfoAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private TopicInfoAdapter.ItemViewHolder target;

  @UiThread
  public TopicInfoAdapter$ItemViewHolder_ViewBinding(TopicInfoAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mItem = Utils.findRequiredViewAsType(source, R.id.item, "field 'mItem'", TopicItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicInfoAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItem = null;
  }
}
