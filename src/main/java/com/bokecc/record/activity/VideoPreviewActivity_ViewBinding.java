/*
 * Binds seven views of the video preview layout, looked up by id, into a VideoPreviewActivity's
 * fields and clears them again. Each lookup throws if the id is missing or the view has the wrong
 * type. No listeners are attached here; the activity attaches its own in initListeners(). unbind()
 * may run once: it nulls the target reference first, so a second call throws.
 */
package com.bokecc.record.activity;

import android.opengl.GLSurfaceView;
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

import com.bokecc.dance.R;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
    private VideoPreviewActivity target;

    @UiThread
    public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target, View source) {
        this.target = target;

        target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mGlSurfaceView'", GLSurfaceView.class);
        target.mIvBack = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvPlayTime = Utils.findRequiredViewAsType(source, R.id.tv_play_time, "field 'mTvPlayTime'", TextView.class);
        target.mSbTime = Utils.findRequiredViewAsType(source, R.id.sb_time, "field 'mSbTime'", SeekBar.class);
        target.mTvTotleTime = Utils.findRequiredViewAsType(source, R.id.tv_totle_time, "field 'mTvTotleTime'", TextView.class);
        target.mLlSeekbar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.ll_seekbar, "field 'mLlSeekbar'", LinearLayout.class);
        target.mRlContainer = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_container, "field 'mRlContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoPreviewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the seven view fields are cleared; the activity's other state, such as its Timer
        // and effect display, is released in its own onDestroy.
        target.mGlSurfaceView = null;
        target.mIvBack = null;
        target.mTvPlayTime = null;
        target.mSbTime = null;
        target.mTvTotleTime = null;
        target.mLlSeekbar = null;
        target.mRlContainer = null;

    }
}
