/*
 * Links a DanceViewHolder to its ItemVideoView: the constructor looks up the required view by id
 * and stores it in the holder. unbind clears that field, and a second unbind throws
 * IllegalStateException.
 */
package com.bokecc.dance.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.ItemVideoView;

public class TeamDanceAdapter$DanceViewHolder_ViewBinding implements Unbinder {
  private TeamDanceAdapter.DanceViewHolder target;

  @UiThread
  public TeamDanceAdapter$DanceViewHolder_ViewBinding(TeamDanceAdapter.DanceViewHolder target,
      View source) {
    this.target = target;

    // Fails at bind time if the layout has no view with this id or it is not an ItemVideoView.
    target.mItemVideoView = Utils.findRequiredViewAsType(source, R.id.mItemVideoView, "field 'mItemVideoView'", ItemVideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamDanceAdapter.DanceViewHolder target = this.target;
    // Nulling the target makes any later unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemVideoView = null;
  }
}
