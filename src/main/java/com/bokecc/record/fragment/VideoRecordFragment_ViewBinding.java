/*
 * Binds a VideoRecordFragment to its recording-screen layout. The constructor finds thirty-five
 * views under source and stores each in a fragment field, and unbind clears the same fields. Every
 * lookup is required, so a layout that is missing any of these ids, or holds one of the wrong
 * type, makes the constructor throw IllegalStateException. No listeners are attached here, so
 * click handling is left to the fragment. The constructor runs on the UI thread after inflation
 * and before the fragment touches any bound field; unbind may follow at most once.
 */
package com.bokecc.record.fragment;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.danceshow.widget.FocusImageView;
import com.bokecc.tinyvideo.widget.CircularProgressBar;
import com.bokecc.tinyvideo.widget.record.RecordTimelineCornerView;
import com.ixdatia.fitness.R;

/**
 * 视频录制
 */
public class VideoRecordFragment_ViewBinding implements Unbinder {

    /**
     * Bound fragment. It is null after unbind, which marks the bindings as cleared.
     */
    private VideoRecordFragment target;

    @UiThread
    public VideoRecordFragment_ViewBinding(VideoRecordFragment target, View source) {
        this.target = target;

        // Ids are taken from two resource classes, com.ixdatia.fitness.R and com.bokecc.dance.R.
        // Each id must be referenced through the class that declares it.
        target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
        // findRequiredViewAsType both locates the view and casts it to the given class. A preview
        // id pointing at something other than a GLSurfaceView therefore fails here rather than
        // later with a ClassCastException. The string argument only names the field in the error
        // message.
        target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mGlSurfaceView'", GLSurfaceView.class);
        // Custom widget types are checked the same way: the view must be a
        // RecordTimelineCornerView or a subclass of it.
        target.mRecordTimelineView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.record_timeline, "field 'mRecordTimelineView'", RecordTimelineCornerView.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_music_name, "field 'mTvMusicName'", TextView.class);
        target.mLlMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_name, "field 'mLlMusicName'", LinearLayout.class);
        target.mIvCamera = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_camera, "field 'mIvCamera'", ImageView.class);
        target.mLlSwitchCamera = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_switch_camera, "field 'mLlSwitchCamera'", LinearLayout.class);
        target.mIvCount = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_count, "field 'mIvCount'", ImageView.class);
        target.mLlSwitchCount = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_switch_count, "field 'mLlSwitchCount'", LinearLayout.class);
        target.mIvFlash = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_flash, "field 'mIvFlash'", ImageView.class);
        target.mLlSwitchFlash = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_switch_flash, "field 'mLlSwitchFlash'", LinearLayout.class);
        target.mIvMirror = Utils.findRequiredViewAsType(source, R.id.iv_mirror, "field 'mIvMirror'", ImageView.class);
        target.mLlMirror = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_mirror, "field 'mLlMirror'", LinearLayout.class);
        target.mIvBeauty = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_beauty, "field 'mIvBeauty'", ImageView.class);
        target.mLlBeauty = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_beauty, "field 'mLlBeauty'", LinearLayout.class);
        target.mLlOptions = Utils.findRequiredViewAsType(source, R.id.ll_options, "field 'mLlOptions'", LinearLayout.class);
        target.mIvFilter = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_filter, "field 'mIvFilter'", ImageView.class);
        target.mLlFilter = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_filter, "field 'mLlFilter'", LinearLayout.class);
        target.mCircularProgressbar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.circularProgressbar, "field 'mCircularProgressbar'", CircularProgressBar.class);
        // The field name mRecordBtn differs from its id iv_record. The description string uses the
        // field name, so an error points at the Java side.
        target.mRecordBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_record, "field 'mRecordBtn'", ImageView.class);
        target.mRlCameraRecord = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_camera_record, "field 'mRlCameraRecord'", RelativeLayout.class);
        target.mIvMusic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_music, "field 'mIvMusic'", ImageView.class);
        target.mLlMusic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music, "field 'mLlMusic'", LinearLayout.class);
        target.mIvNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'mIvNext'", ImageView.class);
        target.mLlNext = Utils.findRequiredViewAsType(source, R.id.ll_next, "field 'mLlNext'", LinearLayout.class);
        target.mTvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
        target.mIvVideoHeader = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_video_header, "field 'mIvVideoHeader'", ImageView.class);
        target.mLlVideoHeader = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_video_header, "field 'mLlVideoHeader'", LinearLayout.class);
        target.mRlBottomOp = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_bottom_op, "field 'mRlBottomOp'", RelativeLayout.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mTextViewCountdownTips = Utils.findRequiredViewAsType(source, R.id.TextView_countdownTips, "field 'mTextViewCountdownTips'", TextView.class);
        target.mLlRotateGuid = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_record_rotate_guide, "field 'mLlRotateGuid'", LinearLayout.class);
        target.mFocusImageView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.focusview, "field 'mFocusImageView'", FocusImageView.class);
        // Lookups run in order. If one throws, the fields assigned before it stay set on the
        // fragment and the later ones stay unassigned.
        target.layoutFocus = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_focus, "field 'layoutFocus'", FrameLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Copying target to a local before nulling the field lets the clearing below still reach
        // the fragment.
        VideoRecordFragment target = this.target;
        if (target == null) {
            // This is thrown on a second unbind, so callers must limit unbind to one call per
            // binding.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Fields are cleared in the order they were bound. A new field must be added both to the
        // constructor and here, or the fragment keeps a stale view after unbind.
        target.mRlRoot = null;
        target.mGlSurfaceView = null;
        target.mRecordTimelineView = null;
        target.mIvBack = null;
        target.mTvMusicName = null;
        target.mLlMusicName = null;
        target.mIvCamera = null;
        target.mLlSwitchCamera = null;
        target.mIvCount = null;
        target.mLlSwitchCount = null;
        target.mIvFlash = null;
        target.mLlSwitchFlash = null;
        target.mIvMirror = null;
        target.mLlMirror = null;
        target.mIvBeauty = null;
        target.mLlBeauty = null;
        target.mLlOptions = null;
        target.mIvFilter = null;
        target.mLlFilter = null;
        target.mCircularProgressbar = null;
        target.mRecordBtn = null;
        target.mRlCameraRecord = null;
        target.mIvMusic = null;
        target.mLlMusic = null;
        target.mIvNext = null;
        target.mLlNext = null;
        target.mTvDelete = null;
        target.mIvVideoHeader = null;
        target.mLlVideoHeader = null;
        target.mRlBottomOp = null;
        target.mTvTime = null;
        target.mTextViewCountdownTips = null;
        target.mLlRotateGuid = null;
        target.mFocusImageView = null;
        // After this line the fragment no longer holds any of the views found under source. The
        // views themselves are not modified.
        target.layoutFocus = null;
    }
}
