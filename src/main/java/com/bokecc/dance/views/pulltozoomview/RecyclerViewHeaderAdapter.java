package com.bokecc.dance.views.pulltozoomview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter whose rows are: header rows, sub-header rows, the content rows, then footer rows.
 * A header, sub-header or footer row is a HeaderHolder; its type is also its view type, and the
 * rows of each kind keep ascending type order. Content rows have view type TYPE_CONTENT (3).
 * onCreateItemViewHolder gets the HeaderHolder's view for its type (null for content). Rows other
 * than content span the whole width of a staggered grid.
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_CONTENT = 3;

    /** One header, sub-header or footer row: its view type and the holder with its view. */
    public static class HeaderHolder<VH extends RecyclerView.ViewHolder> {
        public final int type;
        public final VH holder;

        public HeaderHolder(int type, VH holder) {
            this.type = type;
            this.holder = holder;
        }
    }

    private final Context context;
    private final List<HeaderHolder> headers = new ArrayList<>();
    private final List<HeaderHolder> subHeaders = new ArrayList<>();
    private final List<HeaderHolder> footers = new ArrayList<>();

    public RecyclerViewHeaderAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getContentCount();

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType, View view);

    /** realPos indexes the content; position is the adapter position. */
    public abstract void bindItemHolder(VH holder, int realPos, int position);

    public void onBindHeaderViewHolder(VH holder, int position) {
    }

    public void onBindSubHeaderViewHolder(VH holder, int position) {
    }

    public void onBindFooterViewHolder(VH holder, int position) {
    }

    /** A sub-header row came on screen. */
    public void onHolderAttached(VH holder, int position) {
    }

    private static void addSorted(List<HeaderHolder> list, HeaderHolder holder) {
        if (holder == null || list.contains(holder)) {
            return;
        }
        int i = 0;
        while (i < list.size() && list.get(i).type <= holder.type) {
            i++;
        }
        list.add(i, holder);
    }

    public void addHeader(HeaderHolder holder) {
        addSorted(headers, holder);
    }

    public void removeHeader(HeaderHolder holder) {
        headers.remove(holder);
    }

    public HeaderHolder getHeader(int index) {
        return index >= 0 && index < headers.size() ? headers.get(index) : null;
    }

    public void addSubHeader(HeaderHolder holder) {
        addSorted(subHeaders, holder);
    }

    public void addFooter(HeaderHolder holder) {
        addSorted(footers, holder);
    }

    public void removeFooter(HeaderHolder holder) {
        footers.remove(holder);
    }

    /** Rebinds the row of a header, sub-header or footer holder already added. */
    public void bindHeader(HeaderHolder holder) {
        int index = headers.indexOf(holder);
        if (index >= 0) {
            notifyItemChanged(index);
            return;
        }
        index = subHeaders.indexOf(holder);
        if (index >= 0) {
            notifyItemChanged(headers.size() + index);
            return;
        }
        index = footers.indexOf(holder);
        if (index >= 0) {
            notifyItemChanged(headers.size() + subHeaders.size() + getContentCount() + index);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /** The header rows before the content, as subclasses count them (by default the header holders). */
    public int headerCount() {
        return headers.size();
    }

    public int getSubHeaderCount() {
        return subHeaders.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    @Override
    public int getItemCount() {
        return headers.size() + subHeaders.size() + getContentCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return headers.get(position).type;
        }
        position -= headers.size();
        if (position < subHeaders.size()) {
            return subHeaders.get(position).type;
        }
        position -= subHeaders.size();
        if (position < getContentCount()) {
            return TYPE_CONTENT;
        }
        position -= getContentCount();
        return footers.get(position).type;
    }

    private View viewOfType(int viewType) {
        for (List<HeaderHolder> list : new List[]{headers, subHeaders, footers}) {
            for (HeaderHolder h : list) {
                if (h.type == viewType && h.holder != null) {
                    return h.holder.itemView;
                }
            }
        }
        return null;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType, viewOfType(viewType));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int headerCount = headers.size();
        int subHeaderCount = subHeaders.size();
        int contentCount = getContentCount();
        if (position >= headerCount + subHeaderCount && position < headerCount + subHeaderCount + contentCount) {
            bindItemHolder(holder, position - headerCount - subHeaderCount, position);
            return;
        }
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }
        if (position < headerCount) {
            onBindHeaderViewHolder(holder, position);
        } else if (position < headerCount + subHeaderCount) {
            onBindSubHeaderViewHolder(holder, position);
        } else {
            onBindFooterViewHolder(holder, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getAdapterPosition();
        if (position >= headers.size() && position < headers.size() + subHeaders.size()) {
            onHolderAttached(holder, position);
        }
    }
}
