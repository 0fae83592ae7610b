/*
 * Generic RecyclerView adapter that keeps its rows in a public list. Subclasses create views
 * through createItemHolder, and binding goes to BaseHolderRV.bind. Each mutator changes the list
 * and then sends the matching fine-grained notification, so each holder's cached position stays in
 * step with its row.
 */
package com.bokecc.basic;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapterRV<T> extends RecyclerView.Adapter {
    private Context context;
    public List<T> items = new ArrayList<>();

    public BaseAdapterRV(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(context, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast assumes createItemHolder only returns BaseHolderRV instances; any other holder
        // type throws ClassCastException here.
        BaseHolderRV<T> holder = (BaseHolderRV)viewHolder;
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        // items is public and may be reassigned from outside, so a null list is reported as zero
        // rows.
        return items == null ? 0 : items.size();
    }

    public abstract BaseHolderRV<T> createItemHolder(Context context, ViewGroup parent, int viewType);

    public T getItem(int position) {
        return this.items.get(position);
    }

    public void appendItems(List<T> items) {
        // Example: appending 2 items to a list of 3 notifies an insertion at index 3 with count 2.
        int startIndex = this.items.size();
        this.items.addAll(items);
        this.notifyItemRangeInserted(startIndex, items.size());
    }

    public void prependItem(T item) {
        // Rows after the new first one are rebound so that their stored position matches the new
        // index.
        this.items.add(0, item);
        this.notifyItemRangeInserted(0, 1);
        this.notifyItemRangeChanged(1, this.items.size() - 1);
    }

    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        // The row count may change, so every row is notified.
        this.notifyDataSetChanged();
    }

    public void removeItem(int index) {
        this.items.remove(index);
        notifyItemRemoved(index);
        // Example: removing index 1 from 5 items rebinds rows 1 to 3 so their stored positions
        // shift down. Removing the last row skips this step, since no row follows it.
        if (index < items.size()) {
            this.notifyItemRangeChanged(index, this.items.size() - index);
        }
    }
}
