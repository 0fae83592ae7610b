package com.bokecc.dance.views.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing between the items of a linear list, vertical unless setOrientation says
 * otherwise; the two flags add the same space before the first and after the last item.
 */
public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeStart;
    private final boolean includeEnd;
    private int orientation = RecyclerView.VERTICAL;
    private Paint dividerPaint;

    public LinearSpacingItemDecoration(int spacing, boolean includeStart, boolean includeEnd) {
        this.spacing = spacing;
        this.includeStart = includeStart;
        this.includeEnd = includeEnd;
    }

    public LinearSpacingItemDecoration setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /** Fills the spacing with this colour. */
    public LinearSpacingItemDecoration setDividerColor(int color) {
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        return this;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (dividerPaint == null) {
            return;
        }
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == RecyclerView.HORIZONTAL) {
                c.drawRect(bounds.left, bounds.top, child.getLeft(), bounds.bottom, dividerPaint);
                c.drawRect(child.getRight(), bounds.top, bounds.right, bounds.bottom, dividerPaint);
            } else {
                c.drawRect(bounds.left, bounds.top, bounds.right, child.getTop(), dividerPaint);
                c.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, dividerPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int before = position == 0 ? (includeStart ? spacing : 0) : spacing;
        int after = position == count - 1 && includeEnd ? spacing : 0;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
