/*
 * Binds six title-bar and alert views from a source view into DraftsActivity's fields when
 * constructed, and clears them in unbind. The view ids come from three different R classes.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class DraftsActivity_ViewBinding implements Unbinder {
  private DraftsActivity target;

  @UiThread
  public DraftsActivity_ViewBinding(DraftsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception when the id is missing or the view has
    // another type; the quoted field text is used in that error message.
    target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvFinish'", TextView.class);
    target.mIvFinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvFinish'", ImageView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvBack'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTvTitle'", TextView.class);
    target.mTvAlert = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_alert, "field 'mTvAlert'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DraftsActivity target = this.target;
    // A second unbind call throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the reference to the activity before nulling its fields, so the binding no longer
    // holds the activity.
    this.target = null;

    target.mTvFinish = null;
    target.mIvFinish = null;
    target.mTvBack = null;
    target.mIvBack = null;
    target.mTvTitle = null;
    target.mTvAlert = null;
  }
}
