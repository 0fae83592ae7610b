/*
 * ButterKnife binding for the share dialog: the constructor finds the required cancel-text view in
 * the given root and assigns it to the dialog field, and unbind clears that field again.
 */
package com.bokecc.live.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class LiveShareDialog_ViewBinding implements Unbinder {
    private LiveShareDialog target;

    @UiThread
    public LiveShareDialog_ViewBinding(LiveShareDialog target, View source) {
        this.target = target;

        target.mTvCancelShare = Utils.findRequiredViewAsType(source, R.id.tvCancelShare, "field 'mTvCancelShare'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveShareDialog target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvCancelShare = null;
    }
}
