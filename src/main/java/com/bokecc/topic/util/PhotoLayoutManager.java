package com.bokecc.topic.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.R;

/**
 * After the normal grid layout runs, each child is moved to a fixed square cell using dimensions
 * from resources.
 */
public class PhotoLayoutManager extends GridLayoutManager {
    private int itemWidth;
    private int itemOffset;
    private int spanCount;
    private int paddingLeft;
    private int paddingTop;

    public PhotoLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadDimensions(context);
    }

    public PhotoLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        loadDimensions(context);
    }

    private void loadDimensions(Context context) {
        this.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.photo_item_width);
        this.itemOffset = context.getResources().getDimensionPixelOffset(R.dimen.photo_item_offset);
        this.paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.photo_padding_left);
        this.paddingTop = 0;
        // Span count is read once at construction, so a later span change does not reach this
        // layout.
        this.spanCount = getSpanCount();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        int childCount = getChildCount();
        // Only attached children are placed, each at the cell of its adapter position. The rows
        // count from the first attached child, which stays where the grid put it, so a scrolled
        // grid keeps its scroll.
        View first = getChildAt(0);
        int scrolled = first == null ? 0
                : getPosition(first) / spanCount * (itemWidth + itemOffset) - (first.getTop() - getPaddingTop());
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int position = getPosition(child);
            // Example: spanCount 3, position 4 is column 1, row 1. With width 100, offset 10 and
            // left padding 20, the unscrolled child sits at left 130, top 110. Height uses
            // itemWidth, so cells are square.
            int childLeft = paddingLeft + position % spanCount * itemWidth + position % spanCount * itemOffset;
            int childTop = paddingTop + position / spanCount * itemWidth + position / spanCount * itemOffset - scrolled;
            if (child != null) {
                child.layout(childLeft, childTop, childLeft + itemWidth, childTop + itemWidth);
            }
        }
    }


}
