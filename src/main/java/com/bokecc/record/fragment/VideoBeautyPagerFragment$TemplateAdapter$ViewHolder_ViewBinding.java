/*
 * Connects the five views of one beauty-item row to the fields of its ViewHolder by id, and clears
 * those fields again on unbind. Each lookup fails at once when the row layout lacks the id or
 * holds a view of another type. The holder reference also serves as a flag: unbind nulls it, so a
 * second unbind throws instead of clearing twice.
 */
package com.bokecc.record.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class VideoBeautyPagerFragment$TemplateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoBeautyPagerFragment.TemplateAdapter.ViewHolder holder;

  @UiThread
  public VideoBeautyPagerFragment$TemplateAdapter$ViewHolder_ViewBinding(VideoBeautyPagerFragment.TemplateAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // These ids must match the ones named in the ViewHolder's annotations; a change on one side
    // needs the same change on the other.
    holder.mIvPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'mIvPic'", ImageView.class);
    holder.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    holder.mRlItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'mRlItem'", LinearLayout.class);
    holder.mIvSelected = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'mIvSelected'", ImageView.class);
    holder.mIvChange = Utils.findRequiredViewAsType(source, R.id.iv_change, "field 'mIvChange'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoBeautyPagerFragment.TemplateAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so any later unbind sees the cleared state and throws.
    this.holder = null;

    holder.mIvPic = null;
    holder.mTvName = null;
    holder.mRlItem = null;
    holder.mIvSelected = null;
    holder.mIvChange = null;
  }
}
