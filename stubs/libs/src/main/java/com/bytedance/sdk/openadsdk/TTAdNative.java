// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Loads ads; each listener hears onError when no ad comes. */
public interface TTAdNative {
    void loadBannerAd(AdSlot slot, BannerAdListener listener);
    void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener);
    void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener);
    void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener);
    void loadFeedAd(AdSlot slot, FeedAdListener listener);
    void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener);
    void loadInteractionAd(AdSlot slot, InteractionAdListener listener);
    void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener);
    void loadNativeAd(AdSlot slot, NativeAdListener listener);
    void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener);
    void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);
    void loadSplashAd(AdSlot slot, SplashAdListener listener);
    void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout);

    interface ErrorListener { void onError(int code, String message); }
    interface BannerAdListener extends ErrorListener {}
    interface DrawFeedAdListener extends ErrorListener {}
    interface FullScreenVideoAdListener extends ErrorListener {}
    interface InteractionAdListener extends ErrorListener {}
    interface FeedAdListener extends ErrorListener { void onFeedAdLoad(List<TTFeedAd> ads); }
    interface NativeAdListener extends ErrorListener { void onNativeAdLoad(List<TTNativeAd> ads); }
    interface NativeExpressAdListener extends ErrorListener { void onNativeExpressAdLoad(List<TTNativeExpressAd> ads); }
    interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }
    interface SplashAdListener extends ErrorListener {
        void onSplashAdLoad(TTSplashAd ad);
        void onTimeout();
    }
}
