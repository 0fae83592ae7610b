// Stand-in for the in-house pull-to-refresh library (a modified handmark PullToRefresh), which no registry
// serves: small working pull-to-refresh views over the framework.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.util.AttributeSet;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A swipe-to-refresh layout (AndroidX SwipeRefreshLayout) that tells an OnPullRefreshListener of refreshes. */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {
    public interface OnPullRefreshListener {
        void onRefresh();
        void onPullDistance(int distance);
        void onPullEnable(boolean enable);
    }

    public SuperSwipeRefreshLayout(Context context) { super(context); }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
        setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override public void onRefresh() { listener.onRefresh(); }
        });
    }
}
