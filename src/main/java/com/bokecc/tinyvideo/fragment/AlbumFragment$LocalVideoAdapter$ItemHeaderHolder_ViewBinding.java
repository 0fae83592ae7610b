/*
 * Binds the four view fields of a grid cell's holder from the cell's inflated view, and clears
 * them again on unbind. ButterKnife.bind on the holder finds this class by the holder's nested
 * class name. Every lookup here is optional, so an id that is missing from the layout leaves its
 * field null rather than failing the bind.
 */
package com.bokecc.tinyvideo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class AlbumFragment$LocalVideoAdapter$ItemHeaderHolder_ViewBinding implements Unbinder {
  private AlbumFragment.LocalVideoAdapter.ItemHeaderHolder target;

  @UiThread
  public AlbumFragment$LocalVideoAdapter$ItemHeaderHolder_ViewBinding(AlbumFragment.LocalVideoAdapter.ItemHeaderHolder target,
      View source) {
    this.target = target;

    target.iv_album = Utils.findOptionalViewAsType(source, R.id.iv_album, "field 'iv_album'", ImageView.class);
    target.iv_album_mask = Utils.findOptionalViewAsType(source, R.id.iv_album_mask, "field 'iv_album_mask'", ImageView.class);
    target.tv_duration = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.tv_duration, "field 'tv_duration'", TextView.class);
    target.rl_item = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.rl_item, "field 'rl_item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumFragment.LocalVideoAdapter.ItemHeaderHolder target = this.target;
    // Copying the target to a local and then nulling the field lets the views be cleared exactly
    // once; a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_album = null;
    target.iv_album_mask = null;
    target.tv_duration = null;
    target.rl_item = null;
  }
}
