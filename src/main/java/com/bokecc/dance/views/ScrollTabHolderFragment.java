package com.bokecc.dance.views;

import android.widget.AbsListView;

import com.bokecc.dance.fragment.BaseFragment;

/**
 * A tab page of a screen with a shared header over its tabs: the page passes its list scrolls on
 * to the screen (scrollListener), and the screen asks the page to line its list up with the
 * header through adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends BaseFragment implements ListScrollCallback {
    protected ListScrollCallback scrollListener;

    public void setScrollTabHolder(ListScrollCallback scrollTabHolder) {
        scrollListener = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int dy) {
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    protected void lazyLoad() {
    }

    /**
     * Logs the page's view stat each time the page is shown; a page with a stat overrides it.
     */
    protected void reportPageStat() {
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        reportPageStat();
    }
}
