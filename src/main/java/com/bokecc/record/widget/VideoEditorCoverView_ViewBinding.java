/*
 * ButterKnife binding that fills the cover editor view's view fields from a root view. The
 * constructor looks up each required id within source and casts it to the field's type, failing
 * with an exception that names the field when a view is missing or of another type. unbind nulls
 * those same fields so the target stops holding the views. It clears its own target first, so a
 * second call is rejected.
 */
package com.bokecc.record.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class VideoEditorCoverView_ViewBinding implements Unbinder {
  private VideoEditorCoverView target;

  @UiThread
  public VideoEditorCoverView_ViewBinding(VideoEditorCoverView target, View source) {
    this.target = target;

    // Lookups search within source, so all twelve ids must be present in the inflated layout.
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.content_layout, "field 'mContentLayout'", RelativeLayout.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", FrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.sticker_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mBgView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.bg_view, "field 'mBgView'", LinearLayout.class);
    target.mllCoverBottom = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_cover_bottom, "field 'mllCoverBottom'", LinearLayout.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
    target.mRlSeekbar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_seekbar, "field 'mRlSeekbar'", RelativeLayout.class);
    target.mIvCancel = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_cancel, "field 'mIvCancel'", ImageView.class);
    target.mIvConfirm = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_confirm, "field 'mIvConfirm'", ImageView.class);
    target.mLlBottom = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_bottom, "field 'mLlBottom'", LinearLayout.class);
    target.mTouchOutside = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.touch_outside, "field 'mTouchOutside'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind must call this version so these fields are cleared too.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoEditorCoverView target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCover = null;
    target.mContentLayout = null;
    target.mPreview = null;
    target.mRecyclerView = null;
    target.mBgView = null;
    target.mllCoverBottom = null;
    target.mSeekbar = null;
    target.mRlSeekbar = null;
    target.mIvCancel = null;
    target.mIvConfirm = null;
    target.mLlBottom = null;
    target.mTouchOutside = null;
  }
}
