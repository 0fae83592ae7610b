/*
 * Fills a fragment's view fields from its inflated layout and later clears them. The constructor
 * looks up each id under the source view, checks the view's class, and assigns the matching field
 * on the target. unbind nulls the same fields and drops the stored target, so each binding can be
 * cleared only once. Binding must happen after the layout exists, because every lookup is required
 * and fails with an exception naming the field when the id is absent or the view has another
 * class.
 */
package com.bokecc.sameframe.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.tinyvideo.widget.record.MyGlSurfaceView;
import com.bokecc.tinyvideo.widget.record.RecordTimelineView;
import com.ixdatia.fitness.R;

public class SameFrameRecordFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment while bound; null after unbind, which is how a second unbind call is
     * detected.
     */
    private SameFrameRecordFragment target;

    /**
     * Runs on the UI thread with source as the fragment's root view; if one lookup fails, fields
     * assigned before it stay set and the rest stay untouched.
     */
    @UiThread
    public SameFrameRecordFragment_ViewBinding(SameFrameRecordFragment target, View source) {
        this.target = target;

        // Ids come from two resource classes, the app's own R and com.bokecc.dance.R, but each
        // must still resolve to a view inside this same source layout.
        target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mGlSurfaceView'", MyGlSurfaceView.class);
        target.mRecordTimelineView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.record_timeline, "field 'mRecordTimelineView'", RecordTimelineView.class);
        target.mLlRecordTimeline = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_record_timeline, "field 'mLlRecordTimeline'", LinearLayout.class);
        target.mTvActive = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_active, "field 'mTvActive'", TextView.class);
        target.mTextViewCountdownTips = Utils.findRequiredViewAsType(source, R.id.TextView_countdownTips, "field 'mTextViewCountdownTips'", TextView.class);
        target.mThinBodyBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_thin_body, "field 'mThinBodyBtn'", ImageView.class);
        target.mSwitchBeautyBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_beauty, "field 'mSwitchBeautyBtn'", ImageView.class);
        target.mRecordBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_record, "field 'mRecordBtn'", ImageView.class);
        target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
        // The view under tv_next is typed as ImageView, so the layout must use an ImageView or
        // subclass there or binding stops at this field.
        target.mCompleteBtn = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'mCompleteBtn'", ImageView.class);
        target.mIvSwitchScreen = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_switch_screen, "field 'mIvSwitchScreen'", ImageView.class);
        target.mBackBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_backspace, "field 'mBackBtn'", ImageView.class);
        target.mSwitchCountTime = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.switch_count_time, "field 'mSwitchCountTime'", ImageView.class);
        target.mSwitchCameraBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.switch_camera, "field 'mSwitchCameraBtn'", ImageView.class);
        target.mLayoutOption = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_option, "field 'mLayoutOption'", RelativeLayout.class);
        target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'mDeleteBtn'", ImageView.class);
        target.mDelLayout = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_del, "field 'mDelLayout'", LinearLayout.class);
        // The class check requires the custom VerticalSeekBar here; a plain SeekBar under this id
        // would fail.
        target.mExposureSeekBar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.seekBar_exposure, "field 'mExposureSeekBar'", VerticalSeekBar.class);
        target.mTvAlert = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_alert, "field 'mTvAlert'", TextView.class);
        target.mThinBodySeekbar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.sb_thin_body, "field 'mThinBodySeekbar'", SeekBar.class);
        target.mActionBar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.action_bar, "field 'mActionBar'", LinearLayout.class);
    }

    /**
     * Subclasses overriding this must call it, so the fields declared here are still cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local and the instance field is nulled before the views are
        // cleared, so a repeated call throws instead of silently clearing twice.
        SameFrameRecordFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment no longer references any bound view, and fragment code reading
        // these fields sees null.
        target.mGlSurfaceView = null;
        target.mRecordTimelineView = null;
        target.mLlRecordTimeline = null;
        target.mTvActive = null;
        target.mTextViewCountdownTips = null;
        target.mThinBodyBtn = null;
        target.mSwitchBeautyBtn = null;
        target.mRecordBtn = null;
        target.mIvPlay = null;
        target.mCompleteBtn = null;
        target.mIvSwitchScreen = null;
        target.mBackBtn = null;
        target.mSwitchCountTime = null;
        target.mSwitchCameraBtn = null;
        target.mLayoutOption = null;
        target.mDeleteBtn = null;
        target.mDelLayout = null;
        target.mExposureSeekBar = null;
        target.mTvAlert = null;
        target.mThinBodySeekbar = null;
        target.mActionBar = null;
    }
}
