/*
 * Finds the activity's seven bound views inside the given source view and stores them in its
 * fields, then clears those fields again in unbind. Each lookup uses Utils.findRequiredViewAsType
 * with the field name, for a missing id or a view of another type. unbind may run only once.
 */
package com.bokecc.record.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.record.widget.TabHost;

public class VideoRecordActivity_ViewBinding implements Unbinder {
    private VideoRecordActivity target;

    @UiThread
    public VideoRecordActivity_ViewBinding(VideoRecordActivity target, View source) {
        this.target = target;

        // Ids come from com.bokecc.dance.R except tv_xiuwu and ll_root, which come from
        // com.ixdatia.fitness.R, matching the activity's @BindView ids.
        target.mTvUpload = Utils.findRequiredViewAsType(source, R.id.tv_upload, "field 'mTvUpload'", TextView.class);
        target.mTvXiuwu = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_xiuwu, "field 'mTvXiuwu'", TextView.class);
        target.mTvTinyVideo = Utils.findRequiredViewAsType(source, R.id.tv_tiny_video, "field 'mTvTinyVideo'", TextView.class);
        target.mTvPhotoVideo = Utils.findRequiredViewAsType(source, R.id.tv_photo_video, "field 'mTvPhotoVideo'", TextView.class);
        target.mTvLive = Utils.findRequiredViewAsType(source, R.id.tv_live, "field 'mTvLive'", TextView.class);
        target.mTabhost = Utils.findRequiredViewAsType(source, R.id.tabhost, "field 'mTabhost'", TabHost.class);
        target.mLlRoot = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        VideoRecordActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a second unbind hits the null check above and
        // throws.
        this.target = null;

        target.mTvUpload = null;
        target.mTvXiuwu = null;
        target.mTvTinyVideo = null;
        target.mTvPhotoVideo = null;
        target.mTvLive = null;
        target.mTabhost = null;
        target.mLlRoot = null;
    }
}
