/*
 * Fills the view fields of AdLeftPicRightTxtView by looking up each id in a given root and clears
 * them again on unbind. Each lookup is optional, so an id missing from the layout leaves its field
 * null instead of failing, and the view's own code must then not rely on that field. A binding
 * serves one target, and unbind may run only once.
 */
package com.bokecc.dance.ads.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;

public class AdLeftPicRightTxtView_ViewBinding implements Unbinder {
  private AdLeftPicRightTxtView target;

  @UiThread
  public AdLeftPicRightTxtView_ViewBinding(AdLeftPicRightTxtView target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null when the id is absent and casts the found view to the
    // given class, naming the field in the error if the type does not match.
    target.ivmaskbg = Utils.findOptionalViewAsType(source, R.id.ivmaskbg, "field 'ivmaskbg'", ImageView.class);
    // Some ids come from com.ixdatia.fitness.R and others from com.bokecc.dance.R. Both must exist
    // in the inflated layout for the field to be set.
    target.ivItemCover = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.ivItemCover, "field 'ivItemCover'", DynamicHeightImageView.class);
    target.tvItemDes = Utils.findOptionalViewAsType(source, R.id.tv_des, "field 'tvItemDes'", TextView.class);
    target.tvItemTitle = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.tv_title, "field 'tvItemTitle'", TextView.class);
    target.ivItemHead = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.iv_tag, "field 'ivItemHead'", CircleImageView.class);
    target.rlItemContainer = Utils.findOptionalViewAsType(source, R.id.rlItemContainer, "field 'rlItemContainer'", RelativeLayout.class);
    target.mLlNoAd = Utils.findOptionalViewAsType(source, R.id.llItemReloadAd, "field 'mLlNoAd'", LinearLayout.class);
    target.ivLabel = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.iv_bottom_label, "field 'ivLabel'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdLeftPicRightTxtView target = this.target;
    // The target is cleared on the first call, so a second unbind throws IllegalStateException
    // instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the references to the views so they are not used after unbinding.
    target.ivmaskbg = null;
    target.ivItemCover = null;
    target.tvItemDes = null;
    target.tvItemTitle = null;
    target.ivItemHead = null;
    target.rlItemContainer = null;
    target.mLlNoAd = null;
    target.ivLabel = null;
  }
}
