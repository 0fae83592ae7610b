package com.bokecc.dance.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Offsets each item after the first by the given amount to the left of where it would start; a
 * negative amount makes the items overlap, as in a row of stacked avatars.
 */
public class StackItemDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public StackItemDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = offset;
        }
    }
}
