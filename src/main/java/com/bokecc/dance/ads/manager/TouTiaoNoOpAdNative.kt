/*
 * Implements each TTAdNative load method shown as an immediate failure, for use when a real
 * Toutiao ad-native object could not be created. Every override ignores the slot and calls the
 * listener's onError at once, on the caller's thread. Each call passes code 0 and the same fixed
 * message. As a result, callers' error paths run straight away and no ad is ever delivered.
 */
package com.bokecc.dance.ads.manager

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative

/**
 * Returned by TTAdNativeProvider when both attempts to create a real TTAdNative have thrown.
 */
class TouTiaoNoOpAdNative : TTAdNative {
    /**
     * Every method uses code 0 and one shared message, so a listener cannot tell from the error
     * which load type failed.
     */
    override fun loadInteractionExpressAd(slot: AdSlot, listener: TTAdNative.NativeExpressAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadBannerExpressAd(slot: AdSlot, listener: TTAdNative.NativeExpressAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadInteractionAd(slot: AdSlot, listener: TTAdNative.InteractionAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadFullScreenVideoAd(slot: AdSlot, listener: TTAdNative.FullScreenVideoAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadBannerAd(slot: AdSlot, listener: TTAdNative.BannerAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadNativeExpressAd(slot: AdSlot, listener: TTAdNative.NativeExpressAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadExpressDrawFeedAd(slot: AdSlot, listener: TTAdNative.NativeExpressAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadDrawFeedAd(slot: AdSlot, listener: TTAdNative.DrawFeedAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    /**
     * The timeout argument is ignored; the error is reported immediately, not after the timeout
     * elapses.
     */
    override fun loadSplashAd(slot: AdSlot, listener: TTAdNative.SplashAdListener, timeout: Int) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    /**
     * Behaves exactly like the overload with a timeout.
     */
    override fun loadSplashAd(slot: AdSlot, listener: TTAdNative.SplashAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadRewardVideoAd(slot: AdSlot, listener: TTAdNative.RewardVideoAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadFeedAd(slot: AdSlot, listener: TTAdNative.FeedAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }

    override fun loadNativeAd(slot: AdSlot, listener: TTAdNative.NativeAdListener) {
        listener.onError(0, "ad sdk init fail in class TouTiaoSdkManager")
    }
}
