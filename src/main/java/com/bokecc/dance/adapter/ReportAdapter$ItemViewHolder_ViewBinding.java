/*
 * Links a report item holder to its three views: the report text, the clickable row layout and the
 * status image. The constructor looks up each view by id with the type the holder expects. unbind
 * nulls all three fields and the stored target, so a second call throws.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class ReportAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ReportAdapter.ItemViewHolder target;

  @UiThread
  public ReportAdapter$ItemViewHolder_ViewBinding(ReportAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when its id is missing or has a different view type, and names the field
    // in the message.
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_report, "field 'mTvName'", TextView.class);
    target.mRlReport = Utils.findRequiredViewAsType(source, R.id.rl_report, "field 'mRlReport'", RelativeLayout.class);
    target.mIvStatus = Utils.findRequiredViewAsType(source, R.id.iv_report, "field 'mIvStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportAdapter.ItemViewHolder target = this.target;
    // A null target means unbind already ran, so this reports the repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the holder's references to the item's views.
    target.mTvName = null;
    target.mRlReport = null;
    target.mIvStatus = null;
  }
}
