/*
 * ButterKnife binding that looks up seven views by id under the given root and assigns them to
 * PhotoPagerActivity's package-visible fields. unbind nulls those fields and the target reference,
 * and a second unbind throws IllegalStateException.
 */
package com.bokecc.topic.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class PhotoPagerActivity_ViewBinding implements Unbinder {
  private PhotoPagerActivity target;

  /**
   * Each quoted description names the field in the error raised when a view is missing or has the
   * wrong type.
   */
  @UiThread
  public PhotoPagerActivity_ViewBinding(PhotoPagerActivity target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mBack'", ImageView.class);
    target.mPhotoIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mPhotoIndex'", TextView.class);
    target.mPhotoDel = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_photo_del, "field 'mPhotoDel'", ImageView.class);
    target.mChkImagSelect = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.chk_select, "field 'mChkImagSelect'", AppCompatCheckBox.class);
    target.mRelativeLayoutDone = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_done, "field 'mRelativeLayoutDone'", RelativeLayout.class);
    target.mTvDone = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_done, "field 'mTvDone'", TextView.class);
    target.mPhotoDelLayout = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.fl_photo_del, "field 'mPhotoDelLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoPagerActivity target = this.target;
    // Clearing target before the fields lets a repeated unbind be detected by the null check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mPhotoIndex = null;
    target.mPhotoDel = null;
    target.mChkImagSelect = null;
    target.mRelativeLayoutDone = null;
    target.mTvDone = null;
    target.mPhotoDelLayout = null;
  }
}
