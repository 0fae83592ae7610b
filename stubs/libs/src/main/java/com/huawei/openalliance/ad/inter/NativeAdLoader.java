// Stand-in for the Huawei PPS ad SDK (openalliance), which no registry serves: it loads no ad.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

/** Loads native ads for the given slots; none is found and the listener hears onAdFailed. */
public class NativeAdLoader {
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] adIds) {}

    public void setListener(NativeAdListener listener) { this.listener = listener; }

    public void enableDirectReturnVideoAd(boolean enable) {}

    public void loadAds(int deviceType, boolean test) {
        final NativeAdListener l = listener;
        if (l == null) return;
        NoAd.post(new Runnable() {
            @Override public void run() { l.onAdFailed(NoAd.NO_AD); }
        });
    }
}
