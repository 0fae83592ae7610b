/*
 * Assigns DynamicTemplateActivity's back label, finish label and template grid from a source view,
 * and nulls them again on unbind.
 */
package com.bokecc.danceshow.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

/**
 * Binds three required views; a missing id throws during binding. tv_back resolves through
 * com.ixdatia.fitness.R and the other two through com.bokecc.dance.R.
 */
public class DynamicTemplateActivity_ViewBinding implements Unbinder {
  private DynamicTemplateActivity target;

  @UiThread
  public DynamicTemplateActivity_ViewBinding(DynamicTemplateActivity target, View source) {
    // Stored so unbind knows which fields to clear and can detect a second unbind.
    this.target = target;

    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.tvFinish = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_finish, "field 'tvFinish'", TextView.class);
    // findRequiredViewAsType also casts, so a view with this id that is not a GridView fails
    // binding.
    target.mGridTemplate = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.gd_template, "field 'mGridTemplate'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicTemplateActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBack = null;
    target.tvFinish = null;
    // No listeners are attached here, so unbind has only fields to clear.
    target.mGridTemplate = null;
  }
}
