/*
 * Binds the photo-video preview screen's header, list, GL surface, overlay images and action
 * buttons into the activity. Clicks on back, the add icon, preview and add-photos go to the
 * activity's one onViewClicked method. Each lookup is required, so a layout without one of these
 * ids, or with a different widget type, fails in the constructor with the quoted field name. The
 * binding holds the activity until unbind, which may run only once: it clears the target, nulls
 * all thirteen bound fields and removes the four click listeners it kept.
 */
package com.bokecc.photovideo.activity;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class PhotoVideoPreviewActivity_ViewBinding implements Unbinder {
    private PhotoVideoPreviewActivity target;

    /**
     * Kept only for views that get a click listener, so unbind can detach it.
     */
    private View tvBackView;
    private View ivAddView;
    private View tvPreviewView;
    private View tvAddPhotosView;

    @UiThread
    public PhotoVideoPreviewActivity_ViewBinding(PhotoVideoPreviewActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView is used instead of findRequiredViewAsType where the raw View is also
        // needed to attach a listener and to remember it.
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
        target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
        tvBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
        // Here mTvfinish gets no click listener, so taps on it are not routed to onViewClicked by
        // this binding.
        target.mTvfinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvfinish'", TextView.class);
        target.mRlHeader = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_header, "field 'mRlHeader'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The GLSurfaceView is only stored; nothing in this binding configures it.
        target.mSurfaceview = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.glsurfaceview, "field 'mSurfaceview'", GLSurfaceView.class);
        target.mFrameBg = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_frame_bg, "field 'mFrameBg'", ImageView.class);
        target.mIvSurfaceOverlay = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_surface_overlay, "field 'mIvSurfaceOverlay'", ImageView.class);
        target.mIvFrame = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_frame, "field 'mIvFrame'", ImageView.class);
        view = Utils.findRequiredView(source, com.bokecc.dance.R.id.iv_add, "field 'mIvAdd' and method 'onViewClicked'");
        target.mIvAdd = Utils.castView(view, com.bokecc.dance.R.id.iv_add, "field 'mIvAdd'", ImageView.class);
        ivAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_preview, "field 'mTvPreview' and method 'onViewClicked'");
        target.mTvPreview = Utils.castView(view, com.bokecc.dance.R.id.tv_preview, "field 'mTvPreview'", TextView.class);
        tvPreviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // mRlContainer sits between clickable views but has no listener, so no view field is kept
        // for it.
        target.mRlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'mRlContainer'", RelativeLayout.class);
        view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_add_photos, "field 'mTvAddPhotos' and method 'onViewClicked'");
        target.mTvAddPhotos = Utils.castView(view, com.bokecc.dance.R.id.tv_add_photos, "field 'mTvAddPhotos'", TextView.class);
        tvAddPhotosView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PhotoVideoPreviewActivity target = this.target;
        // A repeated unbind throws, because the target was set to null by the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this point, any activity code that reads these fields sees null.
        target.mTvBack = null;
        target.mTitle = null;
        target.mTvfinish = null;
        target.mRlHeader = null;
        target.mRecyclerView = null;
        target.mSurfaceview = null;
        target.mFrameBg = null;
        target.mIvSurfaceOverlay = null;
        target.mIvFrame = null;
        target.mIvAdd = null;
        target.mTvPreview = null;
        target.mRlContainer = null;
        target.mTvAddPhotos = null;

        // Each kept view loses its listener before its reference is dropped, so later clicks no
        // longer reach the activity.
        tvBackView.setOnClickListener(null);
        tvBackView = null;
        ivAddView.setOnClickListener(null);
        ivAddView = null;
        tvPreviewView.setOnClickListener(null);
        tvPreviewView = null;
        tvAddPhotosView.setOnClickListener(null);
        tvAddPhotosView = null;
    }
}
