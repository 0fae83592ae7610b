/*
 * Connects the RecyclerView and pull layout fields of SongFragmentSub to views in its inflated
 * layout, and clears them again. The constructor finds each view by id and checks its type. unbind
 * sets both fields to null and drops the target, so a second unbind throws; code that outlives the
 * view must check these fields for null.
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

public class SongFragmentSub_ViewBinding implements Unbinder {
  private SongFragmentSub target;

  @UiThread
  public SongFragmentSub_ViewBinding(SongFragmentSub target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.srlSong = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.srl_song, "field 'srlSong'", SmartPullableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SongFragmentSub target = this.target;
    // A null target means these bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.srlSong = null;
  }
}
