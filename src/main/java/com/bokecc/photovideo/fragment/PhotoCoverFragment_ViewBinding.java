/*
 * Binds the cover-editing fragment's views to its fields by id and routes taps on the
 * outside-touch area to the fragment's onOutSideClick. The constructor throws if any required view
 * is missing or has another type, and it keeps the tapped view so unbind can detach its listener.
 * unbind clears every field and removes that listener, and it may run only once.
 */
package com.bokecc.photovideo.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;

public class PhotoCoverFragment_ViewBinding implements Unbinder {
    private PhotoCoverFragment target;

    /**
     * Held only so unbind can remove the click listener installed below.
     */
    private View touchOutsideView;

    @UiThread
    public PhotoCoverFragment_ViewBinding(final PhotoCoverFragment target, View source) {
        this.target = target;

        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mSurfaceView'", SurfaceView.class);
        target.mSeekbar = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
        target.mBgView = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'mBgView'", LinearLayout.class);
        target.mSurfaceviewLayout = Utils.findRequiredViewAsType(source, R.id.surfaceview_layout, "field 'mSurfaceviewLayout'", RelativeLayout.class);
        target.mAddTextViewLayout = Utils.findRequiredViewAsType(source, R.id.addtextview_layout, "field 'mAddTextViewLayout'", AddTextViewLayout.class);
        View view;
        // Looked up as a plain View first because the same view serves both the typed field and
        // the click listener.
        view = Utils.findRequiredView(source, R.id.touch_outside, "field 'mTouchOutside' and method 'onOutSideClick'");
        target.mTouchOutside = Utils.castView(view, R.id.touch_outside, "field 'mTouchOutside'", LinearLayout.class);
        touchOutsideView = view;
        // The debouncing listener drops repeat clicks that come in quick succession, so a double
        // tap does not run onOutSideClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onOutSideClick();
            }
        });

        target.mFocusEdt = Utils.findRequiredViewAsType(source, R.id.focus_edt, "field 'mFocusEdt'", EditText.class);
        target.mPreview = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'mPreview'", TextView.class);
        // Bound as a plain View, so any view type is accepted for this id.
        target.mSurfaceviewBg = Utils.findRequiredView(source, R.id.surfaceview_bg, "field 'mSurfaceviewBg'");
        target.mIvCover = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.iv_cover, "field 'mIvCover'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoCoverFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a repeated unbind throw at the check above.
        this.target = null;

        target.mSurfaceView = null;
        target.mSeekbar = null;
        target.mBgView = null;
        target.mSurfaceviewLayout = null;
        target.mAddTextViewLayout = null;
        target.mTouchOutside = null;
        target.mFocusEdt = null;
        target.mPreview = null;
        target.mSurfaceviewBg = null;
        target.mIvCover = null;
        target.mRecyclerView = null;

        // Removing the listener stops later taps from calling into a fragment whose view fields
        // are now null.
        touchOutsideView.setOnClickListener(null);
        touchOutsideView = null;

    }
}
