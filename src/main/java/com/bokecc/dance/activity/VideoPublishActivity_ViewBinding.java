/*
 * Binds the ll_container LinearLayout into VideoPublishActivity.mLlContainer, failing if that view
 * is missing or not a LinearLayout; unbind nulls the field and throws if the binding was already
 * cleared.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class VideoPublishActivity_ViewBinding implements Unbinder {
    private VideoPublishActivity target;

    @UiThread
    public VideoPublishActivity_ViewBinding(VideoPublishActivity target, View source) {
        this.target = target;
        target.mLlContainer = Utils.findRequiredViewAsType(source,
                R.id.ll_container, "field 'mLlContainer'", LinearLayout.class);
    }

    @Override @CallSuper
    public void unbind() {
        VideoPublishActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what makes a repeated unbind throw.
        this.target = null;

        target.mLlContainer = null;
    }
}
