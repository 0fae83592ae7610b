/*
 * Base view holder that inflates its row layout, binds ButterKnife fields, runs the subclass's
 * initViews and routes row clicks to onItemClick. The owning BaseAdapterRV calls bind for each
 * position, which stores item and position before bindData runs, so clicks report the values from
 * the latest bind.
 */
package com.bokecc.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseHolderRV<T> extends RecyclerView.ViewHolder {
    public Context context;
    public ViewGroup parent;
    public BaseAdapterRV<T> adapter;
    public T item;
    public int position;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            // Reads the fields set by bind, so a click before any bind reports a null item and
            // position 0.
            onItemClick(itemView, position, item);
        }
    };

    protected void onItemClick(View view, int position, T item) {
    }

    private static View inflateItemView(Context context, int viewResId, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout params.
        return LayoutInflater.from(context).inflate(viewResId, parent, false);
    }

    public BaseHolderRV(
            Context context,
            ViewGroup parent,
            BaseAdapterRV<T> adapter,
            int holderResId,
            int viewResId) {
        super(inflateItemView(context, viewResId, parent));
        // Fields are bound before initViews runs, so subclasses can already use the annotated
        // views there.
        ButterKnife.bind(this, itemView);
        this.context = context;
        this.parent = parent;
        this.adapter = adapter;
        initViews(itemView);
        itemView.setOnClickListener(clickListener);
    }

    public void bind(T item, int position) {
        this.item = item;
        this.position = position;
        bindData(item, position);
    }

    protected abstract void bindData(T item, int position);

    public abstract void initViews(View view);
}
