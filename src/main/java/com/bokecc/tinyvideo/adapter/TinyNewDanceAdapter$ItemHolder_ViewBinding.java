/*
 * ButterKnife binding that fills the five view fields of TinyNewDanceAdapter.ItemHolder from an
 * item view and nulls them again on unbind.
 */
package com.bokecc.tinyvideo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TinyNewDanceAdapter$ItemHolder_ViewBinding implements Unbinder {
    private TinyNewDanceAdapter.ItemHolder target;

    @UiThread
    public TinyNewDanceAdapter$ItemHolder_ViewBinding(TinyNewDanceAdapter.ItemHolder target,
                                                      View source) {
        this.target = target;

        // Each lookup throws if the layout has no view with that id or it is of another type, so
        // the layout and ItemHolder's fields must stay in step.
        target.mIvDanceNewCover = Utils.findRequiredViewAsType(source, R.id.iv_dance_new_cover, "field 'mIvDanceNewCover'", ImageView.class);
        target.mTvDanceNewCount = Utils.findRequiredViewAsType(source, R.id.tv_new_dance_count, "field 'mTvDanceNewCount'", TextView.class);
        target.mTvDanceNewTitle = Utils.findRequiredViewAsType(source, R.id.tv_new_dance_title, "field 'mTvDanceNewTitle'", TextView.class);
        // This id comes from the com.ixdatia.fitness R class, not the com.bokecc.dance one used
        // for the others.
        target.mRlRoot = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
        target.mRlBottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom_container, "field 'mRlBottom'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TinyNewDanceAdapter.ItemHolder target = this.target;
        // A second unbind throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvDanceNewCover = null;
        target.mTvDanceNewCount = null;
        target.mTvDanceNewTitle = null;
        target.mRlRoot = null;
        target.mRlBottom = null;
    }
}
