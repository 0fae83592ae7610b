/*
 * Binds a VideoRecordXWFragment to its recording layout. The constructor resolves thirty-eight
 * views under source into fragment fields, and unbind sets those fields back to null. Compared
 * with VideoRecordFragment_ViewBinding, it binds no timeline, count, flash, mirror, music, next,
 * delete or rotate-guide views. Instead it adds green, loading, re-record, camera-play, download,
 * thin-body, multi-filter, seek-bar and orientation views. Every lookup is required and
 * type-checked, so a missing or mistyped id throws IllegalStateException out of the constructor.
 * No click listeners are set here, and unbind is one-shot.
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

import com.bokecc.dance.views.tdwidget.TDLinearLayout;
import com.bokecc.danceshow.widget.FocusImageView;
import com.bokecc.danceshow.widget.VerticalSeekBar;
import com.bokecc.tinyvideo.widget.CircularProgressBar;
import com.ixdatia.fitness.R;

public class VideoRecordXWFragment_ViewBinding implements Unbinder {

    /**
     * Bound fragment. unbind nulls it, and that null is used as the already-cleared marker.
     */
    private VideoRecordXWFragment target;

    @UiThread
    public VideoRecordXWFragment_ViewBinding(VideoRecordXWFragment target, View source) {
        this.target = target;

        // Ids come from both com.ixdatia.fitness.R and com.bokecc.dance.R. Each id must be
        // referenced through the class that declares it.
        target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
        // The preview must be a GLSurfaceView. findRequiredViewAsType checks the type and reports
        // a mismatch with the quoted field name, instead of failing at a cast later.
        target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mGlSurfaceView'", GLSurfaceView.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_music_name, "field 'mTvMusicName'", TextView.class);
        target.mLlMusicName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_music_name, "field 'mLlMusicName'", LinearLayout.class);
        target.mIvCamera = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_camera, "field 'mIvCamera'", ImageView.class);
        target.mLlSwitchCamera = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_switch_camera, "field 'mLlSwitchCamera'", LinearLayout.class);
        target.mIvBeauty = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_beauty, "field 'mIvBeauty'", ImageView.class);
        target.mLlBeauty = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_beauty, "field 'mLlBeauty'", LinearLayout.class);
        target.mLlOptions = Utils.findRequiredViewAsType(source, R.id.ll_options, "field 'mLlOptions'", LinearLayout.class);
        target.mIvFilter = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_filter, "field 'mIvFilter'", ImageView.class);
        target.mLlFilter = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_filter, "field 'mLlFilter'", LinearLayout.class);
        target.mCircularProgressbar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.circularProgressbar, "field 'mCircularProgressbar'", CircularProgressBar.class);
        target.mRecordBtn = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_record, "field 'mRecordBtn'", ImageView.class);
        target.mRlCameraRecord = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_camera_record, "field 'mRlCameraRecord'", RelativeLayout.class);
        target.mIvVideoHeader = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_video_header, "field 'mIvVideoHeader'", ImageView.class);
        target.mLlVideoHeader = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_video_header, "field 'mLlVideoHeader'", LinearLayout.class);
        target.mLlGreen = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_green, "field 'mLlGreen'", LinearLayout.class);
        target.mTvGreenHint = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_green_hint, "field 'mTvGreenHint'", TextView.class);
        target.mRlBottomOp = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_bottom_op, "field 'mRlBottomOp'", RelativeLayout.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mTextViewCountdownTips = Utils.findRequiredViewAsType(source, R.id.TextView_countdownTips, "field 'mTextViewCountdownTips'", TextView.class);
        target.mFocusImageView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.focusview, "field 'mFocusImageView'", FocusImageView.class);
        // Required like every other view, so a layout without the music-loading image cannot be
        // bound by this class.
        target.ivLoadingMusic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_loading_music, "field 'ivLoadingMusic'", ImageView.class);
        target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoading'", TextView.class);
        target.mTvReRecord = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_re_record, "field 'mTvReRecord'", TextView.class);
        target.mTvCarmeraPlay = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_carmera_play, "field 'mTvCarmeraPlay'", TextView.class);
        target.llDownload = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_download, "field 'llDownload'", LinearLayout.class);
        target.ivThinBody = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_thin_body, "field 'ivThinBody'", ImageView.class);
        target.llThinBody = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_thin_body, "field 'llThinBody'", LinearLayout.class);
        target.ivMultiFilter = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_multi_filter, "field 'ivMultiFilter'", ImageView.class);
        target.llMultiFilter = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_multi_filter, "field 'llMultiFilter'", LinearLayout.class);
        // Both seek bars must be VerticalSeekBar or a subclass, so a stock SeekBar under these ids
        // fails the type check.
        target.seekBarBeauty = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.seekBar_beauty, "field 'seekBarBeauty'", VerticalSeekBar.class);
        target.seekBarThinBody = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.seekBar_thin_body, "field 'seekBarThinBody'", VerticalSeekBar.class);
        target.layoutFocus = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_focus, "field 'layoutFocus'", FrameLayout.class);
        // ll_oritation is typed as TDLinearLayout, so a plain LinearLayout with this id is
        // rejected, unlike the LinearLayout fields above.
        target.ll_oritation = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_oritation, "field 'll_oritation'", TDLinearLayout.class);
        target.mTvOriReal = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ori_real, "field 'mTvOriReal'", TextView.class);
        // Lookups run in sequence. If one throws, the fields assigned before it remain set on the
        // fragment while the rest stay unassigned.
        target.mTvOriCur = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_ori_cur, "field 'mTvOriCur'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // The local copy keeps the fragment reachable for the clearing below after this.target is
        // nulled.
        VideoRecordXWFragment target = this.target;
        if (target == null) {
            // Guards against a second unbind; each binding instance supports exactly one.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Each field bound in the constructor is cleared here. A field added above but not here
        // would keep its view attached to the fragment after unbind.
        target.mRlRoot = null;
        target.mGlSurfaceView = null;
        target.mIvBack = null;
        target.mTvMusicName = null;
        target.mLlMusicName = null;
        target.mIvCamera = null;
        target.mLlSwitchCamera = null;
        target.mIvBeauty = null;
        target.mLlBeauty = null;
        target.mLlOptions = null;
        target.mIvFilter = null;
        target.mLlFilter = null;
        target.mCircularProgressbar = null;
        target.mRecordBtn = null;
        target.mRlCameraRecord = null;
        target.mIvVideoHeader = null;
        target.mLlVideoHeader = null;
        target.mLlGreen = null;
        target.mTvGreenHint = null;
        target.mRlBottomOp = null;
        target.mTvTime = null;
        target.mTextViewCountdownTips = null;
        target.mFocusImageView = null;
        target.ivLoadingMusic = null;
        target.tvLoading = null;
        target.mTvReRecord = null;
        target.mTvCarmeraPlay = null;
        target.llDownload = null;
        target.ivThinBody = null;
        target.llThinBody = null;
        target.ivMultiFilter = null;
        target.llMultiFilter = null;
        target.seekBarBeauty = null;
        target.seekBarThinBody = null;
        target.layoutFocus = null;
        target.ll_oritation = null;
        target.mTvOriReal = null;
        // Only the fragment's fields are cleared; the views themselves and their state are left
        // untouched.
        target.mTvOriCur = null;
    }
}
