/*
 * Fills DaRenFragment's annotated view fields from an inflated layout and clears them again. The
 * constructor runs when the fragment calls ButterKnife.bind; it looks up each view by id and casts
 * it to the field's type. unbind sets every field back to null, and it may be called only once per
 * binding.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.ixdatia.fitness.R;

public class DaRenFragment_ViewBinding implements Unbinder {
  private DaRenFragment target;

  @UiThread
  public DaRenFragment_ViewBinding(DaRenFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing from the
    // layout or the view has another type. A layout change therefore fails at bind time rather
    // than as a null later on.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.rlHeaderTitleNotransparent = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_header_title_notransparent, "field 'rlHeaderTitleNotransparent'", RelativeLayout.class);
    target.ivReturnNotransparent = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_return_notransparent, "field 'ivReturnNotransparent'", ImageView.class);
    target.ivSearchNotransparent = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_search_notransparent, "field 'ivSearchNotransparent'", ImageView.class);
    target.rlHeaderTitleTransparent = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_header_title_transparent, "field 'rlHeaderTitleTransparent'", RelativeLayout.class);
    target.ivReturnTransparent = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_return_transparent, "field 'ivReturnTransparent'", ImageView.class);
    target.ivSearchTransparent = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_search_transparent, "field 'ivSearchTransparent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DaRenFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of quietly repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.rlHeaderTitleNotransparent = null;
    target.ivReturnNotransparent = null;
    target.ivSearchNotransparent = null;
    target.rlHeaderTitleTransparent = null;
    target.ivReturnTransparent = null;
    target.ivSearchTransparent = null;
  }
}
