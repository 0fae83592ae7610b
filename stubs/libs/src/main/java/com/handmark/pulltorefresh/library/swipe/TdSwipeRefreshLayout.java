// Stand-in for the in-house pull-to-refresh library (a modified handmark PullToRefresh), which no registry
// serves: small working pull-to-refresh views over the framework.
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.util.AttributeSet;

/** The app's swipe-to-refresh layout. */
public class TdSwipeRefreshLayout extends SuperSwipeRefreshLayout {
    public TdSwipeRefreshLayout(Context context) { super(context); }

    public TdSwipeRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
