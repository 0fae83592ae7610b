/*
 * Sets ReportActivity's five view fields from its layout when ButterKnife binds the activity in
 * onCreate, and sets all five back to null on unbind.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class ReportActivity_ViewBinding implements Unbinder {
    private ReportActivity target;

    /**
     * Runs on the UI thread during ButterKnife.bind; afterward initTitleBar can use every field.
     */
    @UiThread
    public ReportActivity_ViewBinding(ReportActivity target, View source) {
        // Kept so that unbind can find the fields to clear.
        this.target = target;
        // All five views are required. title comes from butterknife.R and the rest from
        // com.ixdatia.fitness.R, matching the @BindView ids in ReportActivity.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.tvback = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvback'", TextView.class);
        target.ivback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'ivback'", ImageView.class);
        target.ivfinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'ivfinish'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReportActivity target = this.target;
        // Calling unbind a second time throws, because the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The reference is cleared before the fields, so a repeated call hits the check above.
            this.target = null;
            target.mRecyclerView = null;
            target.tvback = null;
            target.ivback = null;
            target.ivfinish = null;
            target.title = null;
        }
    }
}
