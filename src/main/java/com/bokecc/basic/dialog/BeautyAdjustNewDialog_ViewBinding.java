/*
 * Binds and releases the six dialog views for ButterKnife: the constructor assigns each field from
 * the given root view by id, and unbind() nulls them and may run only once.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class BeautyAdjustNewDialog_ViewBinding implements Unbinder {
    private BeautyAdjustNewDialog mTarget;

    @UiThread
    public BeautyAdjustNewDialog_ViewBinding(BeautyAdjustNewDialog target, View source) {
        // Kept only so unbind() can clear the fields of the same target.
        mTarget = target;

        // Each lookup throws if the id is missing or the view has another type, so the layout must
        // contain all six ids.
        target.mWhitenSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_whiten_strength, "field 'mWhitenSeekbar'", SeekBar.class);
        target.mEyeSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_eye_strength, "field 'mEyeSeekbar'", SeekBar.class);
        target.mThinFaceSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_thin_strength, "field 'mThinFaceSeekbar'", SeekBar.class);
        target.mSmallFaceSeekbar = Utils.findRequiredViewAsType(source, R.id.sb_beauty_small_strength, "field 'mSmallFaceSeekbar'", SeekBar.class);
        target.mLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_beauty_options, "field 'mLayout'", LinearLayout.class);
        target.mSeekbarLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_beauty_seekbar, "field 'mSeekbarLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BeautyAdjustNewDialog target = mTarget;
        // mTarget doubles as a once-only guard: a second unbind finds it null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        mTarget = null;

        target.mWhitenSeekbar = null;
        target.mEyeSeekbar = null;
        target.mThinFaceSeekbar = null;
        target.mSmallFaceSeekbar = null;
        target.mLayout = null;
        target.mSeekbarLayout = null;
    }
}
