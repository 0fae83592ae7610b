// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/** The loader the stand-in hands out: every request ends, on the main thread, in onError(20001, no ad). */
class NoAdNative implements TTAdNative {
    static final int NO_AD = 20001;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void noAd(final ErrorListener listener) {
        MAIN.post(new Runnable() {
            @Override public void run() { listener.onError(NO_AD, "no ad"); }
        });
    }

    @Override public void loadBannerAd(AdSlot slot, BannerAdListener listener) { noAd(listener); }
    @Override public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) { noAd(listener); }
    @Override public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) { noAd(listener); }
    @Override public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) { noAd(listener); }
    @Override public void loadFeedAd(AdSlot slot, FeedAdListener listener) { noAd(listener); }
    @Override public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) { noAd(listener); }
    @Override public void loadInteractionAd(AdSlot slot, InteractionAdListener listener) { noAd(listener); }
    @Override public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) { noAd(listener); }
    @Override public void loadNativeAd(AdSlot slot, NativeAdListener listener) { noAd(listener); }
    @Override public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) { noAd(listener); }
    @Override public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) { noAd(listener); }
    @Override public void loadSplashAd(AdSlot slot, SplashAdListener listener) { noAd(listener); }
    @Override public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) { noAd(listener); }
}
