/*
 * Connects SearchMoreFragment to its layout. The constructor finds the list and the refresh
 * container by id and assigns them to the fragment's fields, failing if either view is missing or
 * has another type. unbind sets those fields back to null.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;

public class SearchMoreFragment_ViewBinding implements Unbinder {
  private SearchMoreFragment target;

  @UiThread
  public SearchMoreFragment_ViewBinding(SearchMoreFragment target, View source) {
    this.target = target;

    target.mLvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_search_more, "field 'mLvRecommend'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchMoreFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLvRecommend = null;
    target.mSwipeRefreshLayout = null;
  }
}
