/*
 * Connects CameraLocalSongActivity to its layout. tv_title is looked up as optional and may stay
 * null, while tv_back is required and its clicks reach onbackClick through a debouncing listener.
 * unbind detaches that listener, clears the references and throws if called a second time.
 */
package com.bokecc.danceshow.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class CameraLocalSongActivity_ViewBinding implements Unbinder {
  private CameraLocalSongActivity target;

  private View tvBackView;

  @UiThread
  public CameraLocalSongActivity_ViewBinding(final CameraLocalSongActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onbackClick'");
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onbackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraLocalSongActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;

    // tvBackView is kept only so its listener, which captures the activity, can be removed here.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
  }
}
