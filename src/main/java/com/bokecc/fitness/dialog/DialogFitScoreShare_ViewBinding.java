/*
 * ButterKnife binding for DialogFitScoreShare. The constructor fills mTvCancelShare from the given
 * root view, and unbind clears it again, after which the binding is used up.
 */
package com.bokecc.fitness.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class DialogFitScoreShare_ViewBinding implements Unbinder {
    private DialogFitScoreShare target;

    @UiThread
    public DialogFitScoreShare_ViewBinding(DialogFitScoreShare target, View source) {
        this.target = target;

        // Throws if tvCancelShare is missing from source or is not a TextView, instead of leaving
        // the field null.
        target.mTvCancelShare = Utils.findRequiredViewAsType(source, R.id.tvCancelShare, "field 'mTvCancelShare'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogFitScoreShare target = this.target;
        // A second unbind fails at once, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvCancelShare = null;
    }
}
