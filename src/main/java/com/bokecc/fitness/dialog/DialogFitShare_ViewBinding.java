/*
 * ButterKnife binding that fills DialogFitShare.mTvCancelShare from a root view when constructed
 * and nulls it again on unbind.
 */
package com.bokecc.fitness.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class DialogFitShare_ViewBinding implements Unbinder {
    private DialogFitShare target;

    @UiThread
    public DialogFitShare_ViewBinding(DialogFitShare target, View source) {
        this.target = target;

        // Throws if the view is absent or is not a TextView.
        target.mTvCancelShare = Utils.findRequiredViewAsType(source, R.id.tvCancelShare, "field 'mTvCancelShare'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogFitShare target = this.target;
        // Guards against unbinding twice: the first call clears target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvCancelShare = null;
    }
}
