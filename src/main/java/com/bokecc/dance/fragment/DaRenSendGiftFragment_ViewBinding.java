/*
 * Binds and releases the fragment's six view fields. The constructor looks up each view by id in
 * the inflated view, and ButterKnife's required-view helpers fail if a view is absent or of the
 * wrong type. unbind sets the same fields back to null.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout;
import com.ixdatia.fitness.R;

public class DaRenSendGiftFragment_ViewBinding implements Unbinder {
    private DaRenSendGiftFragment target;

    @UiThread
    public DaRenSendGiftFragment_ViewBinding(DaRenSendGiftFragment target, View source) {
        // Kept only so unbind can later clear the same fields.
        this.target = target;

        target.mHeader = Utils.findRequiredView(source, R.id.header, "field 'mHeader'");
        target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEtSearch'", ClearableEditText.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", SmartPullableLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvNoResult = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_no_result, "field 'mTvNoResult'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DaRenSendGiftFragment target = this.target;
        // A second unbind call throws, since the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHeader = null;
        target.mEtSearch = null;
        target.mIvBack = null;
        target.mPullLayout = null;
        target.mRecyclerView = null;
        target.mTvNoResult = null;
    }
}
