// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Plays a native ad's video; holds the preview image shown before playing. */
public class NativeVideoView extends FrameLayout {
    private final ImageView preview;

    public NativeVideoView(Context context) { this(context, null); }

    public NativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAudioFocusType(int type) {}

    public ImageView getPreviewImageView() { return preview; }
}
