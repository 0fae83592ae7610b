// Stand-in for the Xiaomi MiMo ad SDK, which no registry serves: it loads no ad.
package com.miui.zeus.mimo.sdk;

import android.view.View;

/** Loads one native ad; none is found and the listener hears onAdLoadFailed. */
public class NativeAd {
    public void load(String tagId, final NativeAdLoadListener listener) {
        MimoSdk.postNoAd(new Runnable() {
            @Override public void run() { listener.onAdLoadFailed(MimoSdk.NO_AD, "no ad"); }
        });
    }

    /** Nothing loaded: clicks on the view reach no ad. */
    public void registerAdView(View view, NativeAdInteractionListener listener) {}

    public void destroy() {}

    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData data);
        void onAdLoadFailed(int code, String message);
    }

    public interface NativeAdInteractionListener {
        void onAdClick();
        void onAdShow();
    }
}
