package com.bokecc.dance.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Spacing around the cards of a feed: half the spacing on each side of a card, so neighbouring
 * cards are a full spacing apart. With hasHeader the first row (the header) gets none; a
 * full-span item of a staggered grid gets none either.
 */
public class FeedItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean hasHeader;
    private final int spacing;

    public FeedItemDecoration(boolean hasHeader, int spacing) {
        this.hasHeader = hasHeader;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader && position == 0) {
            return;
        }
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                && ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan()) {
            return;
        }
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
