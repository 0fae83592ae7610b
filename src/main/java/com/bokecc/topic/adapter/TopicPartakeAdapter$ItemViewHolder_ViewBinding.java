/*
 * Binds the single custom item view of the partake adapter's row to the holder's field by id, and
 * clears it on unbind. unbind may run only once, because the target is nulled before the field.
 */
package com.bokecc.topic.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.topic.view.TopicItemView;

public class TopicPartakeAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private TopicPartakeAdapter.ItemViewHolder target;

  @UiThread
  public TopicPartakeAdapter$ItemViewHolder_ViewBinding(TopicPartakeAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mItem = Utils.findRequiredViewAsType(source, R.id.item, "field 'mItem'", TopicItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicPartakeAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItem = null;
  }
}
