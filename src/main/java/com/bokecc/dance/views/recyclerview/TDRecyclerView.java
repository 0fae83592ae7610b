package com.bokecc.dance.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that keeps the paging state of the list it shows: the next page to load (from
 * 1), whether a load is running, whether more pages exist, and the end id the server returned.
 */
public class TDRecyclerView extends RecyclerView {
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;
    private String endid;

    public TDRecyclerView(Context context) {
        super(context);
    }

    public TDRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getPage() {
        return page;
    }

    public void nextPage() {
        page++;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getEndid() {
        return endid;
    }

    public void setEndid(String endid) {
        this.endid = endid;
    }

    /** Back to the first page, not loading, more to come. */
    public void reset() {
        page = 1;
        loading = false;
        hasMore = true;
        endid = null;
    }
}
