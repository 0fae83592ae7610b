/*
 * Assigns three required views from the source view onto an ItemNewDanceHolder, and clears them
 * again in unbind. findRequiredViewAsType fails if an id is missing or has the wrong type, and its
 * message names the quoted field. unbind can run only once.
 */
package com.bokecc.dance.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class RecommendAdapter$ItemNewDanceHolder_ViewBinding implements Unbinder {

    private RecommendAdapter.ItemNewDanceHolder target;

    @UiThread
    public RecommendAdapter$ItemNewDanceHolder_ViewBinding(RecommendAdapter.ItemNewDanceHolder target, View source) {
        this.target = target;

        target.mTvNew = Utils.findRequiredViewAsType(source, R.id.tv_new, "field 'mTvNew'", TextView.class);
        target.mLlHeaderTitle = Utils.findRequiredViewAsType(source, R.id.ll_header_title, "field 'mLlHeaderTitle'", RelativeLayout.class);
        // This id is resolved from another package's R class, not com.bokecc.dance.R.
        target.mLlContainer = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.ll_container, "field 'mLlContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecommendAdapter.ItemNewDanceHolder target = this.target;
        // A second unbind throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvNew = null;
        target.mLlHeaderTitle = null;
        target.mLlContainer = null;
    }
}
