/*
 * Connects SearchResultNewFragment to its layout. The constructor finds the search box, the search
 * and back labels, and the view pager by id and stores them in the fragment, and unbind sets all
 * four back to null. Each lookup is required, so a missing view or a wrong type fails at bind
 * time.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableEditText;
import com.bokecc.dance.views.CustomViewPager;
import com.ixdatia.fitness.R;

public class SearchResultNewFragment_ViewBinding implements Unbinder {
  private SearchResultNewFragment target;

  @UiThread
  public SearchResultNewFragment_ViewBinding(SearchResultNewFragment target, View source) {
    this.target = target;

    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEtSearch'", ClearableEditText.class);
    target.mTvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'mTvSearch'", TextView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultNewFragment target = this.target;
    // Bindings can be cleared only once; a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtSearch = null;
    target.mTvSearch = null;
    target.mTvBack = null;
    target.mViewPager = null;
  }
}
