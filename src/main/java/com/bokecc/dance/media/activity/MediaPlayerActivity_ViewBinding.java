/*
 * Binds four views of a media player activity by resource id and clears them again on unbind. The
 * constructor must run on the UI thread before the fields are used, and unbind may be called only
 * once.
 */
package com.bokecc.dance.media.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;

public class MediaPlayerActivity_ViewBinding implements Unbinder {
    private MediaPlayerActivity target;

    /**
     * Each lookup throws if its id is missing from source or has a different view type, so the
     * layout must contain all four.
     */
    @UiThread
    public MediaPlayerActivity_ViewBinding(MediaPlayerActivity target, View source) {
        this.target = target;

        target.pstMediaTab = Utils.findRequiredViewAsType(source, R.id.pst_media_tab, "field 'pstMediaTab'", PagerSlidingTabStrip.class);
        target.llMediaTab = Utils.findRequiredViewAsType(source, R.id.ll_media_tab, "field 'llMediaTab'", LinearLayout.class);
        target.vpMedia = Utils.findRequiredViewAsType(source, R.id.vp_media, "field 'vpMedia'", CustomViewPager.class);
        target.tvMediaSame = Utils.findRequiredViewAsType(source, R.id.tv_media_same, "field 'tvMediaSame'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MediaPlayerActivity target = this.target;
        // The target is nulled before its fields are cleared, so a second unbind call is detected
        // here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to its views after unbinding.
        target.pstMediaTab = null;
        target.llMediaTab = null;
        target.vpMedia = null;
        target.tvMediaSame = null;
    }
}
