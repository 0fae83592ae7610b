/*
 * Binds PhotoSelectActivity's views and click handling: the constructor looks up each required
 * view, stores it in the activity's fields, and gives the preview, next and back views debouncing
 * listeners that all call onViewClicked. unbind reverses this once, clearing the fields and
 * listeners.
 */
package com.bokecc.photovideo.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoSelectActivity_ViewBinding implements Unbinder {
  private PhotoSelectActivity target;

  /**
   * These views are kept only so unbind can remove their listeners.
   */
  private View viewTvPreview;

  private View viewTvNext;

  private View viewTvBack;

  @UiThread
  public PhotoSelectActivity_ViewBinding(final PhotoSelectActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type fails with an exception naming the field in the
    // description string.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mRvImage = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rv_image, "field 'mRvImage'", RecyclerView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_preview, "field 'mTvPreview' and method 'onViewClicked'");
    target.mTvPreview = Utils.castView(view, com.bokecc.dance.R.id.tv_preview, "field 'mTvPreview'", TextView.class);
    viewTvPreview = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so one tap cannot
    // trigger onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.tv_next, "field 'mTvNext' and method 'onViewClicked'");
    target.mTvNext = Utils.castView(view, com.ixdatia.fitness.R.id.tv_next, "field 'mTvNext'", TextView.class);
    viewTvNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back view has no field in the activity; it is looked up only to attach the click
    // handler.
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.tv_back, "method 'onViewClicked'");
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoSelectActivity target = this.target;
    // unbind can run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRvImage = null;
    target.mTvPreview = null;
    target.mTvNext = null;

    // Removing the listeners drops their references to the activity along with the stored views.
    viewTvPreview.setOnClickListener(null);
    viewTvPreview = null;
    viewTvNext.setOnClickListener(null);
    viewTvNext = null;
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
  }
}
