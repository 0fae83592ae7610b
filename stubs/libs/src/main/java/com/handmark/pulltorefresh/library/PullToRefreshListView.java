// Stand-in for the in-house pull-to-refresh library (a modified handmark PullToRefresh), which no registry
// serves: small working pull-to-refresh views over the framework.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pull-to-refresh around a ListView; the list calls are passed on to it. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    public PullToRefreshListView(Context context) { super(context); }

    public PullToRefreshListView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    public void setAdapter(ListAdapter adapter) { getRefreshableView().setAdapter(adapter); }

    public void setOnScrollListener(AbsListView.OnScrollListener l) { getRefreshableView().setOnScrollListener(l); }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) { getRefreshableView().setOnItemClickListener(l); }

    public void setEmptyView(View emptyView) { getRefreshableView().setEmptyView(emptyView); }
}
