/*
 * Binds SquareFragment's tab strip, view pager, commit text view and back image from an inflated
 * layout into the fragment's fields, and unbind clears them again. Every id must be present in the
 * root view passed to the constructor, because each lookup is required, and unbind may run only
 * once per binding.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.ixdatia.fitness.R;

public class SquareFragment_ViewBinding implements Unbinder {
    private SquareFragment target;

    @UiThread
    public SquareFragment_ViewBinding(SquareFragment target, View source) {
        this.target = target;

        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", PagerSlidingTabStrip.class);
        target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
        target.mIvCommit = Utils.findRequiredViewAsType(source, R.id.tv_commit, "field 'mIvCommit'", TextView.class);
        target.ivback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'ivback'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SquareFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind throw instead of nulling the fields twice.
        this.target = null;

        target.mTabs = null;
        target.mViewpager = null;
        target.mIvCommit = null;
        target.ivback = null;
    }
}
