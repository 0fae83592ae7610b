/*
 * Callback pair: onScroll passes AbsListView scroll state plus a dy value, and adjustScroll passes
 * a scroll height.
 */
package com.bokecc.dance.views;

import android.widget.AbsListView;

public interface ListScrollCallback {
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int dy);

    void adjustScroll(int scrollHeight);
}
