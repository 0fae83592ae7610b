/*
 * Connects an ItemLocalHeaderHolder to the title text and the clickable container of its row, and
 * clears both again in unbind, which can run only once.
 */
package com.bokecc.record.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class VideoMusicListFragment$MultipleItemAdapter$ItemLocalHeaderHolder_ViewBinding implements Unbinder {
  private VideoMusicListFragment.MultipleItemAdapter.ItemLocalHeaderHolder target;

  @UiThread
  public VideoMusicListFragment$MultipleItemAdapter$ItemLocalHeaderHolder_ViewBinding(VideoMusicListFragment.MultipleItemAdapter.ItemLocalHeaderHolder target,
      View source) {
    this.target = target;

    // Optional lookups: a missing id leaves the field null. The adapter sets text on tv_title and
    // a click listener on rl_local_title, so the layout needs both.
    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rl_local_title = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rl_local_title, "field 'rl_local_title'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMusicListFragment.MultipleItemAdapter.ItemLocalHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running again.
    this.target = null;

    target.tv_title = null;
    target.rl_local_title = null;
  }
}
