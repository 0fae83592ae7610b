/*
 * Connects SearchResultAllFragment to its layout by finding the recycler view and the floating tag
 * container by id and storing them in its fields; unbind clears them again.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class SearchResultAllFragment_ViewBinding implements Unbinder {
  private SearchResultAllFragment target;

  @UiThread
  public SearchResultAllFragment_ViewBinding(SearchResultAllFragment target, View source) {
    this.target = target;

    target.mRvResult = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRvResult'", RecyclerView.class);
    // The two ids come from different R classes, one per package.
    target.mFlFloatTags = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.fl_float_tags, "field 'mFlFloatTags'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAllFragment target = this.target;
    // Bindings can be cleared once; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvResult = null;
    target.mFlFloatTags = null;
  }
}
