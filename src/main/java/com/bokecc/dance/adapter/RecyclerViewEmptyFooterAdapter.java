/*
 * Adapts a subclass's data rows for a RecyclerView and always adds one footer row after them,
 * marked by view type 10001. The framework callbacks are final: data positions go to the abstract
 * create, bind, count and type hooks, and the position equal to getDataCount() gets a load-more
 * holder. That holder's spinner and text follow the private loading flag. The flag is set only
 * where it is declared, to false, so the footer binds with the spinner gone and blank text. The
 * footer holder has a fixed height and spans every column of a staggered grid.
 */
package com.bokecc.dance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;

public abstract class RecyclerViewEmptyFooterAdapter extends RecyclerView.Adapter{
    /**
     * Holds the runtime subclass's simple name, so a subclass named FooAdapter gets "FooAdapter"
     * here and not this base class's name.
     */
    public String tag = getClass().getSimpleName();

    private boolean loading = false;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 10001 is reserved for the footer, so any data row whose getDataItemViewType returns
        // 10001 would be built and bound as a footer.
        if (viewType == 10001) {
            return new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.com_loadmore, parent, false));
        } else {
            return createDataViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the computed type rather than the holder, so the position equal to
        // getDataCount() always goes to bindFooter.
        if (getItemViewType(position) != 10001) {
            bindDataViewHolder(holder, position);
        } else {
            bindFooter(holder, position);
        }
    }

    private void bindFooter(RecyclerView.ViewHolder viewHolder, int position){
        LoadMoreHolder holder = (LoadMoreHolder) viewHolder;
        if (loading) {
            // If the spinner is already showing, the footer is left as it is, so rebinding during
            // a load does not set the text again.
            if (holder.progressBar.getVisibility() == View.VISIBLE)
                return;

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.loadingText.setText(R.string.loading_text);

        } else {
            holder.progressBar.setVisibility(View.GONE);
            // Clearing the text leaves an empty footer of fixed height at the end of the list.
            holder.loadingText.setText("");
        }
    }

    @Override
    public final int getItemCount() {
        // The extra slot is the footer, so an empty data set still has one row: with 0 data rows
        // the count is 1 and position 0 is the footer.
        return getDataCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // With 5 data rows, positions 0 to 4 go to getDataItemViewType and position 5 returns the
        // footer type.
        if (position == getDataCount()){
            return 10001;
        } else {
            return getDataItemViewType(position);
        }
    }

    /**
     * The default uses RecyclerView.Adapter's type, which is 0 for every row, so subclasses with a
     * single data layout need not override this.
     */
    public int getDataItemViewType(int position){
        return super.getItemViewType(position);
    }

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getDataCount();

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadingText;
        public LoadMoreHolder(View view) {
            super(view);
            // Relies on the layout params created by inflating against the parent, and sets the
            // height to 52 sp converted to pixels by CommonUtils.
            view.getLayoutParams().height = CommonUtils.spToPx(view.getContext().getApplicationContext(), 52.0F);

            progressBar = (ProgressBar) view.findViewById(com.ixdatia.fitness.R.id.progressBar1);
            loadingText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvLoadingMore);
            // A full-span item stretches across all columns of a staggered grid instead of taking
            // a single column.
            if(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                params.setFullSpan(true);
            }
        }
    }

}
