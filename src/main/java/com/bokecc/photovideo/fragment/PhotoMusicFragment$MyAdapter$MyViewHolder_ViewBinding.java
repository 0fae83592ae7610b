/*
 * Binds and releases the three views of one music-list row. The constructor looks up each required
 * id under the given root view and stores it, typed, in the holder's fields; unbind clears those
 * fields again.
 */
package com.bokecc.photovideo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class PhotoMusicFragment$MyAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private PhotoMusicFragment.MyAdapter.MyViewHolder target;

  @UiThread
  public PhotoMusicFragment$MyAdapter$MyViewHolder_ViewBinding(PhotoMusicFragment.MyAdapter.MyViewHolder target, View source) {
    this.target = target;

    target.mIvMusic = Utils.findRequiredViewAsType(source, R.id.iv_music, "field 'mIvMusic'", ImageView.class);
    target.mIvCurrent = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_current, "field 'mIvCurrent'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_name, "field 'mTvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoMusicFragment.MyAdapter.MyViewHolder target = this.target;
    // A second unbind call fails here because the first one nulled target. Target is cleared
    // before the fields, so the binding holds no reference to the holder afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvMusic = null;
    target.mIvCurrent = null;
    target.mTvName = null;
  }
}
