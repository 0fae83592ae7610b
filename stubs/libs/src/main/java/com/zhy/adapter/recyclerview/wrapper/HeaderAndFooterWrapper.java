// Stand-in for the zhy base-adapter / base-rvadapter, which no registry serves: working list and RecyclerView adapters.
package com.zhy.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

/** Shows header views above the items of the wrapped adapter. */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private final List<View> headers = new ArrayList<View>();
    private final RecyclerView.Adapter inner;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) { inner = adapter; }

    public void addHeaderView(View view) { headers.add(view); }

    public int getHeadersCount() { return headers.size(); }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return BASE_ITEM_TYPE_HEADER + position;
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int header = viewType - BASE_ITEM_TYPE_HEADER;
        if (header >= 0 && header < headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(header)) { };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size()) return;
        inner.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public int getItemCount() { return headers.size() + inner.getItemCount(); }
}
