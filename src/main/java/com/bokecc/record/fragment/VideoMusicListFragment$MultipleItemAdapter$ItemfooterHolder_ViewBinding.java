/*
 * Connects an ItemfooterHolder to the text and the clickable container of a footer row, and
 * releases both in unbind, which can run only once.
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

public class VideoMusicListFragment$MultipleItemAdapter$ItemfooterHolder_ViewBinding implements Unbinder {
  private VideoMusicListFragment.MultipleItemAdapter.ItemfooterHolder target;

  @UiThread
  public VideoMusicListFragment$MultipleItemAdapter$ItemfooterHolder_ViewBinding(VideoMusicListFragment.MultipleItemAdapter.ItemfooterHolder target,
      View source) {
    this.target = target;

    // Optional lookups leave a field null when the id is absent. The adapter sets a click listener
    // on rl_more without a null check.
    target.tv_more = Utils.findOptionalViewAsType(source, R.id.tv_more, "field 'tv_more'", TextView.class);
    target.rl_more = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.rl_more, "field 'rl_more'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoMusicListFragment.MultipleItemAdapter.ItemfooterHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, any further unbind call throws above.
    this.target = null;

    target.tv_more = null;
    target.rl_more = null;
  }
}
