// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import java.util.List;

/** The container a native ad is shown in: register ties the ad's click views to it. */
public class PPSNativeView extends RelativeLayout {
    private OnNativeAdClickListener clickListener;
    private INativeAd nativeAd;

    public PPSNativeView(Context context) { super(context); }
    public PPSNativeView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void register(INativeAd ad, List<View> clickViews) { register(ad, clickViews, null); }

    public void register(INativeAd ad, List<View> clickViews, NativeVideoView videoView) {
        nativeAd = ad;
        if (clickViews == null) return;
        for (View v : clickViews) {
            v.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    if (clickListener != null) clickListener.onClick(PPSNativeView.this);
                }
            });
        }
    }

    /** A download button only works for an app ad that has been registered. */
    public boolean register(AppDownloadButton button) { return false; }

    public void setOnNativeAdClickListener(OnNativeAdClickListener listener) { clickListener = listener; }

    public interface OnNativeAdClickListener {
        void onClick(View view);
    }
}
