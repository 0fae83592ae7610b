/*
 * Binds the two @BindView fields of UserProfileMoreActivity by looking each up by id in the given
 * source view, failing if a view is missing or has the wrong type. unbind nulls both fields and
 * clears its target, so a second call throws.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;

public class UserProfileMoreActivity_ViewBinding implements Unbinder {
    private UserProfileMoreActivity target;

    @UiThread
    public UserProfileMoreActivity_ViewBinding(UserProfileMoreActivity target, View source) {
        this.target = target;
        // The description string names the field in the error raised when the view cannot be
        // found.
        target.mLvRecommend = Utils.findRequiredViewAsType(source,
                R.id.lv_search_more, "field 'mLvRecommend'", ListView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source,
                com.ixdatia.fitness.R.id.srl_container, "field 'mSwipeRefreshLayout'", TdSwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UserProfileMoreActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLvRecommend = null;
        target.mSwipeRefreshLayout = null;
    }
}
