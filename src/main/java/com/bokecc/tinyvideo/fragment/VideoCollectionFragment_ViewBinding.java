/*
 * Assigns VideoCollectionFragment's views to its fields by id and routes the back view's clicks to
 * the fragment's onClick. The fragment calls unbind from onDestroyView to undo all of it.
 */
package com.bokecc.tinyvideo.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;

public class VideoCollectionFragment_ViewBinding implements Unbinder {
  private VideoCollectionFragment fragment;

  private View backView;

  @UiThread
  public VideoCollectionFragment_ViewBinding(final VideoCollectionFragment fragment, View source) {
    this.fragment = fragment;

    // Each lookup fails with the quoted field or method name if the id is missing or the view has
    // a different type.
    fragment.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rcv_attention, "field 'mRecyclerView'", RecyclerView.class);
    fragment.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.srl_container, "field 'mSwipeRefreshLayout'", SmartPullableLayout.class);
    fragment.progressBar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    fragment.mllEmptyView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_empty_view, "field 'mllEmptyView'", LinearLayout.class);
    backView = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.tv_back, "method 'onClick'");
    // The debouncing listener drops rapid repeat clicks before they reach the fragment.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        fragment.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCollectionFragment fragment = this.fragment;
    // A second unbind throws, because the fragment reference is already null.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.title = null;
    fragment.mRecyclerView = null;
    fragment.mSwipeRefreshLayout = null;
    fragment.progressBar = null;
    fragment.mllEmptyView = null;

    // Detaching the listener stops the view from holding the fragment through the anonymous class.
    backView.setOnClickListener(null);
    backView = null;
  }
}
