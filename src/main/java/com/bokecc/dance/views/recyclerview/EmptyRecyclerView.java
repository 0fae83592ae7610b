package com.bokecc.dance.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.views.EmptyLoadingView;

/**
 * A RecyclerView with a companion view for the states without items: the companion hides as soon
 * as the adapter has items, and showEmptyView/showErrorView bring it back in the empty or error
 * state (an EmptyLoadingView switches its state; any other view is only shown).
 */
public class EmptyRecyclerView extends TDRecyclerView {
    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null && getAdapter().getItemCount() > 0) {
            emptyView.setVisibility(GONE);
        }
    }

    public void showEmptyView() {
        showState(EmptyLoadingView.VIEW_STATE_EMPTY);
    }

    public void showErrorView() {
        showState(EmptyLoadingView.VIEW_STATE_ERROR);
    }

    private void showState(int state) {
        if (emptyView == null || (getAdapter() != null && getAdapter().getItemCount() > 0)) {
            return;
        }
        emptyView.setVisibility(VISIBLE);
        if (emptyView instanceof EmptyLoadingView) {
            ((EmptyLoadingView) emptyView).setViewState(state);
        }
    }
}
