/*
 * Sets the two text-view fields of RegisterRecommendActivity from the inflated layout when
 * ButterKnife binds it, and sets them back to null on unbind. Both lookups are required, so a
 * missing id or a view of the wrong type fails at binding time, before initListeners runs.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class RegisterRecommendActivity_ViewBinding implements Unbinder {
    private RegisterRecommendActivity target;

    @UiThread
    public RegisterRecommendActivity_ViewBinding(RegisterRecommendActivity target, View source) {
        // Kept so that unbind can find the fields to clear.
        this.target = target;

        target.tv_follow_all = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_follow_all, "field 'tv_follow_all'", TextView.class);
        target.tv_exit = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_exit, "field 'tv_exit'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterRecommendActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tv_follow_all = null;
            target.tv_exit = null;
        }
    }
}
