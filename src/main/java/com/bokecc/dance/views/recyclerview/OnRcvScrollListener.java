package com.bokecc.dance.views.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener for paged lists: onBottom() when the last item comes into view while scrolling
 * down, and onCScrollStateChanged(first, last) with the visible item range each time the list
 * comes to rest.
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    /** The pull-to-refresh layout around the list, if any. */
    protected final View pullLayout;
    private int lastDy;

    public OnRcvScrollListener() {
        this(null);
    }

    public OnRcvScrollListener(View pullLayout) {
        this.pullLayout = pullLayout;
    }

    public void onBottom() {
    }

    public void onCScrollStateChanged(int firstVisibleItem, int lastVisibleItem) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastDy = dy;
        if (dy > 0 && lastVisibleItem(recyclerView) >= itemCount(recyclerView) - 1) {
            onBottom();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onCScrollStateChanged(firstVisibleItem(recyclerView), lastVisibleItem(recyclerView));
            if (lastDy > 0 && lastVisibleItem(recyclerView) >= itemCount(recyclerView) - 1) {
                onBottom();
            }
        }
    }

    private static int itemCount(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        return lm == null ? 0 : lm.getItemCount();
    }

    private static int firstVisibleItem(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            int min = Integer.MAX_VALUE;
            for (int p : first) {
                min = Math.min(min, p);
            }
            return first.length == 0 ? RecyclerView.NO_POSITION : min;
        }
        return RecyclerView.NO_POSITION;
    }

    private static int lastVisibleItem(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            int[] last = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int p : last) {
                max = Math.max(max, p);
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }
}
