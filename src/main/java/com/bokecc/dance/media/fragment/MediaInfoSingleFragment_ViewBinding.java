/*
 * Assigns the fragment's recycler view field from the inflated layout and clears it again on
 * unbind; ButterKnife.bind in onCreateView returns it as the fragment's Unbinder.
 */
package com.bokecc.dance.media.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;

public class MediaInfoSingleFragment_ViewBinding implements Unbinder {
  private MediaInfoSingleFragment target;

  @UiThread
  public MediaInfoSingleFragment_ViewBinding(MediaInfoSingleFragment target, View source) {
    this.target = target;

    // Throws if the view with that id is missing or is not a TDRecyclerView.
    target.mRecyclerMediaInfo = Utils.findRequiredViewAsType(source, R.id.recycler_media_info, "field 'mRecyclerMediaInfo'", TDRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaInfoSingleFragment target = this.target;
    // A second unbind throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerMediaInfo = null;
  }
}
