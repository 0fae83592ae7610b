/*
 * Sets SearchActivity2's ten view fields from its layout when ButterKnife binds the activity, and
 * sets the same ten back to null on unbind. After unbind the activity must not touch these fields,
 * since they are all null.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableEditText;
import com.ixdatia.fitness.R;

public class SearchActivity2_ViewBinding implements Unbinder {
    private SearchActivity2 target;

    @UiThread
    public SearchActivity2_ViewBinding(SearchActivity2 target, View source) {
        // Kept so that unbind can find the fields to clear.
        this.target = target;
        // Ids come from two R classes: the search field, search and back views from
        // com.ixdatia.fitness.R, the rest from com.bokecc.dance.R. Every view is required, so a
        // missing id or wrong view type fails when the binding is built.
        target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEtSearch'", ClearableEditText.class);
        target.mTvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'mTvSearch'", TextView.class);
        target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
        // Bound as a RecyclerView, so the view at this id must be a RecyclerView or binding fails.
        target.mLvRecommend = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.lv_search_recommend, "field 'mLvRecommend'", RecyclerView.class);
        target.mLlSugContainer = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_search_sug, "field 'mLlSugContainer'", LinearLayout.class);
        target.mSugListView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.lv_search_sug, "field 'mSugListView'", ListView.class);
        target.mNewResultContainer = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_more, "field 'mNewResultContainer'", LinearLayout.class);
        target.mMiddleContainer = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.fl_content_centre, "field 'mMiddleContainer'", FrameLayout.class);
        target.mFlFloatTabs = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.fl_float_tabs, "field 'mFlFloatTabs'", FrameLayout.class);
        // Found without a type check, so any kind of view at this id is accepted.
        target.mVTabsLine = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_tabs_line, "field 'mVTabsLine'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchActivity2 target = this.target;
        // Calling unbind a second time throws, because the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The reference is cleared before the fields, so a repeated call hits the check above.
            this.target = null;
            target.mEtSearch = null;
            target.mTvSearch = null;
            target.mTvBack = null;
            target.mLvRecommend = null;
            target.mLlSugContainer = null;
            target.mSugListView = null;
            target.mNewResultContainer = null;
            target.mMiddleContainer = null;
            target.mFlFloatTabs = null;
            target.mVTabsLine = null;
        }
    }
}
