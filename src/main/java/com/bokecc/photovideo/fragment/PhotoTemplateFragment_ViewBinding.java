/*
 * Binds the views of a PhotoTemplateFragment root view to that fragment's fields and clears them
 * again, following the ButterKnife Unbinder pattern. The constructor looks up each required view
 * by id, cast to the field's type, and keeps the fragment so that unbind can later null every
 * field it set. Unbinding may happen only once, because a second call finds the target already
 * cleared and throws.
 */
package com.bokecc.photovideo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.ixdatia.libijk.core.IjkVideoView;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

public class PhotoTemplateFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null afterwards marks the bindings as cleared.
     */
    private PhotoTemplateFragment target;

    @UiThread
    public PhotoTemplateFragment_ViewBinding(PhotoTemplateFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when source has no view with this id or the view has
        // another type, and the quoted field name goes into that error message.
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
        target.mLoadingProgressBar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.bufferProgressBar, "field 'mLoadingProgressBar'", ProgressBar.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvNum = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_num, "field 'mTvNum'", TextView.class);
        target.mIvPause = Utils.findRequiredViewAsType(source, R.id.iv_pause, "field 'mIvPause'", ImageView.class);
        target.mRlContainer = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.rl_container, "field 'mRlContainer'", RatioRelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PhotoTemplateFragment target = this.target;
        // A repeat call finds null here and throws, so each binding is released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the views of the released layout.
        target.mVideoView = null;
        target.mLoadingProgressBar = null;
        target.mTvTitle = null;
        target.mTvNum = null;
        target.mIvPause = null;
        target.mRlContainer = null;
    }
}
