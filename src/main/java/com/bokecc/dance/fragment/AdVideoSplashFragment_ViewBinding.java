/*
 * Binds AdVideoSplashFragment's five view fields from the inflated layout by ID, and unbind clears
 * them again. Each binder serves one fragment instance, and a second unbind throws.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.ixdatia.libijk.core.IjkVideoView;

public class AdVideoSplashFragment_ViewBinding implements Unbinder {
    private AdVideoSplashFragment target;

    @UiThread
    public AdVideoSplashFragment_ViewBinding(AdVideoSplashFragment target, View source) {
        this.target = target;
        // findRequiredView calls throw if an ID is missing or the view has another type, naming
        // the field in the message.
        target.mTvToHome = Utils.findRequiredViewAsType(source, R.id.tv_to_index, "field 'mTvToHome'", TextView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.videoView, "field 'mVideoView'", IjkVideoView.class);
        target.mViewRoot = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.ll_root, "field 'mViewRoot'");
        target.mRlVideo = Utils.findRequiredViewAsType(source, R.id.rl_video, "field 'mRlVideo'", RelativeLayout.class);
        target.mTvAdLogo = Utils.findRequiredViewAsType(source, R.id.tv_ad_logo, "field 'mTvAdLogo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdVideoSplashFragment target = this.target;
        // target is nulled on the first unbind, so a second call fails here rather than clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvToHome = null;
        target.mVideoView = null;
        target.mViewRoot = null;
        target.mRlVideo = null;
        target.mTvAdLogo = null;
    }
}
