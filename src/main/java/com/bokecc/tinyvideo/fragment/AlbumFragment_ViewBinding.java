/*
 * Fills AlbumFragment's view fields from its inflated root when ButterKnife.bind(this, root) runs
 * in onCreateView, and nulls them all in unbind. Every field except mGvAlbum is looked up as
 * required, so a layout missing one of those ids throws during binding. mGvAlbum alone may be
 * absent and is then left null. Ids are taken from two resource classes, depending on the field.
 */
package com.bokecc.tinyvideo.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class AlbumFragment_ViewBinding implements Unbinder {
    private AlbumFragment target;

    @UiThread
    public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
        // The target is kept only so that unbind can clear the same fields later.
        this.target = target;

        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvFinish = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_finish, "field 'mTvFinish'", TextView.class);
        target.mTvNewMedia = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_new_media, "field 'mTvNewMedia'", TextView.class);
        target.mLayoutTitle = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_title, "field 'mLayoutTitle'", RelativeLayout.class);
        target.mRlPreView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_preview, "field 'mRlPreView'", RelativeLayout.class);
        target.mGvAlbum = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.gv_album, "field 'mGvAlbum'", GridView.class);
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
        target.mLayoutRoot = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_root, "field 'mLayoutRoot'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumFragment target = this.target;
        // A second unbind throws here, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvBack = null;
        target.mTvEmpty = null;
        target.mTvTitle = null;
        target.mTvFinish = null;
        target.mTvNewMedia = null;
        target.mLayoutTitle = null;
        target.mRlPreView = null;
        target.mGvAlbum = null;
        target.mVideoView = null;
        target.mLayoutRoot = null;
    }
}
