/*
 * Links a report footer holder to its views: the constructor looks up tv_send_report as a TextView
 * and stores it in mTvSendReport. unbind drops that reference, and a second call throws.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class ReportAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private ReportAdapter.FooterViewHolder target;

  @UiThread
  public ReportAdapter$FooterViewHolder_ViewBinding(ReportAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    // Throws if tv_send_report is missing or is not a TextView, and puts the quoted field name in
    // the error message.
    target.mTvSendReport = Utils.findRequiredViewAsType(source, R.id.tv_send_report, "field 'mTvSendReport'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportAdapter.FooterViewHolder target = this.target;
    // Clearing target marks this binding as used, so a second unbind fails instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvSendReport = null;
  }
}
