/*
 * Binds the seven views of MessageFragmentAdapter.ItemHolder from an inflated row and later
 * releases them. The constructor must run before unbind, and unbind may be called only once per
 * binding.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.ixdatia.fitness.R;

public class MessageFragmentAdapter$ItemHolder_ViewBinding implements Unbinder {
  private MessageFragmentAdapter.ItemHolder target;

  @UiThread
  public MessageFragmentAdapter$ItemHolder_ViewBinding(MessageFragmentAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing from source or the view has another
    // class. A layout change therefore fails here, when the holder is created, rather than leaving
    // a null field to fail later.
    target.mediaWrapperView = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mediaWrapperView'", DynamicHeightImageView.class);
    target.rlVideoRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'rlVideoRoot'", RelativeLayout.class);
    target.mTvItemName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_item_name, "field 'mTvItemName'", TextView.class);
    target.mTvItemLook = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_item_look, "field 'mTvItemLook'", TextView.class);
    target.mTvItemTag = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_item_tag, "field 'mTvItemTag'", TextView.class);
    target.mTvDes = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_des, "field 'mTvDes'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageFragmentAdapter.ItemHolder target = this.target;
    // The target reference also serves as the "still bound" flag. It is cleared before the fields
    // are nulled, so a second unbind call throws instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mediaWrapperView = null;
    target.rlVideoRoot = null;
    target.mTvItemName = null;
    target.mTvItemLook = null;
    target.mTvItemTag = null;
    target.mTvDes = null;
    target.mTvName = null;
  }
}
