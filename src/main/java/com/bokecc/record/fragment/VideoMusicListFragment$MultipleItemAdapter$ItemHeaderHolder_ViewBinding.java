/*
 * Connects an ItemHeaderHolder to the views of its header row. The constructor finds tv_title and
 * tv_info inside the row view and stores them on the holder, and unbind clears them again; unbind
 * can run only once.
 */
package com.bokecc.record.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class VideoMusicListFragment$MultipleItemAdapter$ItemHeaderHolder_ViewBinding implements Unbinder {
  private VideoMusicListFragment.MultipleItemAdapter.ItemHeaderHolder target;

  @UiThread
  public VideoMusicListFragment$MultipleItemAdapter$ItemHeaderHolder_ViewBinding(VideoMusicListFragment.MultipleItemAdapter.ItemHeaderHolder target,
      View source) {
    this.target = target;

    // Both lookups are optional, so a layout without one of these ids leaves that field null
    // instead of failing here.
    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_info = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tv_info, "field 'tv_info'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMusicListFragment.MultipleItemAdapter.ItemHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail the check above.
    this.target = null;

    target.tv_title = null;
    target.tv_info = null;
  }
}
