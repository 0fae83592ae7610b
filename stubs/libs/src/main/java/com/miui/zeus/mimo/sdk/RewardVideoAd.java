// Stand-in for the Xiaomi MiMo ad SDK, which no registry serves: it loads no ad.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;

/** A rewarded video; loading finds none and the listener hears onAdLoadFailed. */
public class RewardVideoAd {
    public void loadAd(String tagId, final RewardVideoLoadListener listener) {
        MimoSdk.postNoAd(new Runnable() {
            @Override public void run() { listener.onAdLoadFailed(MimoSdk.NO_AD, "no ad"); }
        });
    }

    /** Nothing loaded, nothing to show. */
    public void showAd(Activity activity, RewardVideoInteractionListener listener) {}

    public void destroy() {}

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();
        void onAdLoadSuccess();
        void onAdLoadFailed(int code, String message);
    }

    public interface RewardVideoInteractionListener {
        void onAdPresent();
        void onAdClick();
        void onAdDismissed();
        void onAdFailed(String message);
        void onVideoStart();
        void onVideoPause();
        void onVideoComplete();
        void onPicAdEnd();
    }
}
