/*
 * Binds the views of the music fragment's layout to its fields by id, throwing if any is missing
 * or has another type, and clears them on unbind. No click listeners are attached, so unbind only
 * has fields to null.
 */
package com.bokecc.photovideo.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class PhotoMusicFragment_ViewBinding implements Unbinder {
  private PhotoMusicFragment target;

  @UiThread
  public PhotoMusicFragment_ViewBinding(PhotoMusicFragment target, View source) {
    this.target = target;

    // Ids come from two resource classes, and each id must exist in the inflated layout or
    // construction fails.
    target.mSurfaceview = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mSurfaceview'", SurfaceView.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parentlayout, "field 'mParentLayout'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLayoutBottom = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'mLayoutBottom'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoMusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns a second unbind into an IllegalStateException.
    this.target = null;

    target.mSurfaceview = null;
    target.mIvCover = null;
    target.mParentLayout = null;
    target.mRecyclerView = null;
    target.mLayoutBottom = null;
  }
}
