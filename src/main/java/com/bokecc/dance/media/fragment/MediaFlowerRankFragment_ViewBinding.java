/*
 * Assigns MediaFlowerRankFragment's recycler and empty-state fields from views found by id under
 * the given root. On unbind it nulls them again, and it throws if unbind is called a second time.
 */
package com.bokecc.dance.media.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.recyclerview.TDRecyclerView;

/**
 * @ClassName MediaFlowerRankFragment_ViewBinding
 */
public class MediaFlowerRankFragment_ViewBinding implements Unbinder {
    private MediaFlowerRankFragment target;

    @UiThread
    public MediaFlowerRankFragment_ViewBinding(MediaFlowerRankFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recPraiseRank, "field 'mRecyclerView'", TDRecyclerView.class);
        target.llMediaNoFlower = Utils.findRequiredViewAsType(source, R.id.ll_media_no_flower, "field 'llMediaNoFlower'", LinearLayout.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        MediaFlowerRankFragment target = this.target;
        // target is nulled first so the binder keeps no reference to the fragment, and a repeated
        // call fails at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.llMediaNoFlower = null;

    }
}
