package com.bokecc.dance.player.views;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that catches the IndexOutOfBoundsException RecyclerView throws when the
 * data changed without the adapter being told in time, instead of crashing the list.
 */
public class CatchedLinearLayoutManager extends LinearLayoutManager {

    public CatchedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("CatchedLinearLayout", "onLayoutChildren", e);
        }
    }
}
