/*
 * Binds the four view fields of a template grid cell's holder to their views by id, and clears
 * them again on unbind. The constructor looks up each view in the given cell view and casts it to
 * the field's type. If a view is missing or has another type, it fails with the quoted field name.
 */
package com.bokecc.danceshow.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class DynamicTemplateActivity$TemplateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DynamicTemplateActivity.TemplateAdapter.ViewHolder target;

  @UiThread
  public DynamicTemplateActivity$TemplateAdapter$ViewHolder_ViewBinding(DynamicTemplateActivity.TemplateAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mSurfaceview = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mSurfaceview'", SurfaceView.class);
    target.mSurfaceOverlay = Utils.findRequiredViewAsType(source, R.id.iv_surface_overlay, "field 'mSurfaceOverlay'", ImageView.class);
    target.mIvSelect = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_select, "field 'mIvSelect'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicTemplateActivity.TemplateAdapter.ViewHolder target = this.target;
    // unbind may run only once. The target is nulled before its fields are cleared, so a second
    // call finds null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceview = null;
    target.mSurfaceOverlay = null;
    target.mIvSelect = null;
    target.mProgressBar = null;
  }
}
