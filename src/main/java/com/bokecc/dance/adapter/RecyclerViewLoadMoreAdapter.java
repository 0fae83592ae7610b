/*
 * Adapts a subclass's data rows for a RecyclerView and adds a footer row after them when hasFooter
 * is true; view type 10001 marks that footer. The final framework callbacks send data positions to
 * the abstract hooks and the footer position, getDataCount(), to a load-more holder. Callers
 * switch the footer between a spinner and an end-of-list message through setLoading or
 * setLoadingState. These change the state only when it differs and then rebind just the footer
 * row. Loading starts true, so the first bind shows the spinner.
 */
package com.bokecc.dance.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.dance.R;

public abstract class RecyclerViewLoadMoreAdapter extends RecyclerView.Adapter{
    public String tag = getClass().getSimpleName();

    /**
     * Starts true, so the footer shows the spinner until a caller reports that loading has
     * stopped.
     */
    private boolean loading = true;
    /**
     * Gates both getItemCount and getItemViewType, which keeps the footer slot and the footer type
     * in step.
     */
    private boolean hasFooter = true;
    /**
     * Message shown in the footer when not loading; setLoadingState replaces it, and a null or
     * empty value falls back to this default.
     */
    private String emptyText = "没有更多了";

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 10001) {
            return new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.com_loadmore, parent, false));
        } else {
            return createDataViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 10001) {
            bindDataViewHolder(holder, position);
        } else {
            bindFooter(holder, position);
        }
    }

    private void bindFooter(RecyclerView.ViewHolder viewHolder, int position){
        LoadMoreHolder holder = (LoadMoreHolder) viewHolder;
        if (loading) {
            if (holder.progressBar.getVisibility() == View.VISIBLE)
                return;

            holder.progressBar.setVisibility(View.VISIBLE);
            // The loading text is a string resource, while the end message is a plain string kept
            // in emptyText.
            holder.loadingText.setText(R.string.loading_text);

        } else {
            holder.progressBar.setVisibility(View.GONE);
            // Shows the latest message passed to setLoadingState, or the default.
            holder.loadingText.setText(emptyText);
        }
    }

    @Override
    public final int getItemCount() {
        // With 3 data rows and a footer this returns 4, and position 3 is the footer.
        return getDataCount()+(hasFooter?1:0);
    }

    @Override
    public final int getItemViewType(int position) {
        // Both conditions are needed: without a footer, position getDataCount() is out of range
        // and every position is a data row.
        if (hasFooter && position == getDataCount()){
            return 10001;
        } else {
            return getDataItemViewType(position);
        }
    }

    /**
     * Calling setLoading(false) also resets any custom end message to the default.
     */
    public void setLoading(boolean loading) {
        setLoadingState(loading, "没有更多了");
    }

    public void setLoadingState(boolean loading, String text) {
        // A null or empty message is replaced by the default, so the footer never shows blank text
        // when not loading.
        if (TextUtils.isEmpty(text)) {
            text = "没有更多了";
        }
        // Nothing happens if neither the flag nor the text changes, so repeated calls do not
        // rebind the footer.
        if (this.loading == loading && TextUtils.equals(emptyText, text))
            return;

        this.emptyText = text;
        this.loading = loading;
        // Rebinds only the footer slot at index getDataCount(), so getDataCount() must already
        // give the current data size when this is called.
        notifyItemChanged(getDataCount());
    }

    public int getDataItemViewType(int position){
        return super.getItemViewType(position);
    }

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getDataCount();

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;
        /**
         * Unlike the holder in the empty-footer adapter, this one keeps the height from the
         * inflated layout.
         */
        public LoadMoreHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(com.ixdatia.fitness.R.id.progressBar1);
            loadingText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvLoadingMore);
            // Makes the footer span all columns when the list uses a staggered grid.
            if(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                params.setFullSpan(true);
            }
        }
    }

}
