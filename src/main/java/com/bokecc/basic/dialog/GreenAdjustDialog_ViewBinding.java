/*
 * Binds the seven view fields of GreenAdjustDialog by looking up each id in the source view and
 * checking its type, so a missing or mistyped view fails when binding. unbind clears the same
 * fields and drops the target reference. A second call throws because the target is already null.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class GreenAdjustDialog_ViewBinding implements Unbinder {
  private GreenAdjustDialog target;

  @UiThread
  public GreenAdjustDialog_ViewBinding(GreenAdjustDialog target, View source) {
    this.target = target;

    // Each lookup passes the field name for its error message, which points to the field whose id
    // the layout lacks.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_green_options, "field 'mLayout'", LinearLayout.class);
    target.mSeekbarLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_green_seekbar, "field 'mSeekbarLayout'", LinearLayout.class);
    target.mSizeSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_green_size, "field 'mSizeSeekbar'", SeekBar.class);
    target.mPositionSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_green_position, "field 'mPositionSeekbar'", SeekBar.class);
    target.mColorSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_green_color, "field 'mColorSeekbar'", SeekBar.class);
    target.mDistanceSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_green_distance, "field 'mDistanceSeekbar'", SeekBar.class);
    target.mWidthSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_width_distance, "field 'mWidthSeekbar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is read and then cleared before the fields are cleared, so a repeated unbind
    // hits the exception above.
    GreenAdjustDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
    target.mSeekbarLayout = null;
    target.mSizeSeekbar = null;
    target.mPositionSeekbar = null;
    target.mColorSeekbar = null;
    target.mDistanceSeekbar = null;
    target.mWidthSeekbar = null;
  }
}
