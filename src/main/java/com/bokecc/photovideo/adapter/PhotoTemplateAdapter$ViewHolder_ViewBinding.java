/*
 * Connects a template row's thumbnail and current-marker views to the holder's fields by id, and
 * clears them again. The constructor looks up each view in the row and throws if one is missing or
 * has another type. unbind nulls the fields and may run only once.
 */
package com.bokecc.photovideo.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView;

public class PhotoTemplateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotoTemplateAdapter.ViewHolder target;

  @UiThread
  public PhotoTemplateAdapter$ViewHolder_ViewBinding(PhotoTemplateAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mImgFilter = Utils.findRequiredViewAsType(source, R.id.img_filter, "field 'mImgFilter'", DynamicHeightRoundImageView.class);
    target.mIvCurrent = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_current, "field 'mIvCurrent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoTemplateAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes any second unbind call hit the check above and throw.
    this.target = null;

    target.mImgFilter = null;
    target.mIvCurrent = null;
  }
}
