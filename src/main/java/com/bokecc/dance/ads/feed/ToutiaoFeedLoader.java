/*
 * Loads one ad through TTAdNative for codeId and reports it via Callback2, picking the request
 * from adType. Type 202 asks for a native ad with a 640x180 accepted image size and
 * setNativeAdType(1), then calls loadNativeAd. Type 201, the default from AdLoader, keeps 640x320
 * and calls loadFeedAd. Any other adType builds the slot but sends no request, and the callback is
 * never invoked.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.ads.manager.TTAdNativeProvider;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.List;

public class ToutiaoFeedLoader extends AdLoader {
    private static final String TAG = "l";

    public ToutiaoFeedLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        super(callback, context, sourceId, codeId);
    }

    @Override
    public void requestAd() {
        // For example, adType 201 leaves the height at 320, and adType 202 lowers it to 180.
        int imageAcceptHeight = 320;
        if (adType == 202) {
            imageAcceptHeight = 180;
        }
        // One ad is requested, matching the single get(0) each listener reports.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, imageAcceptHeight)
                .setAdCount(1);

        if (adType == 202) {
            builder.setNativeAdType(1);
        } else if (adType == 201) {

        }

        final AdSlot adSlot = builder.build();
        // The TTAdNative instance comes from the shared provider rather than being built here.
        TTAdNative mTTAdNative = TTAdNativeProvider.getInstance().createAdNativeOrFallback(context);
        if (adType == 202) {
            mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Both request types report failures alike: onAdError with the SDK's code and
                    // message, skipped when callback is null.
                    AppLogger.error(TAG, "onError,code: " + code + ",message:" + message);
                    if (callback != null) {
                        AdDataInfo.ADError error = new AdDataInfo.ADError();
                        error.errorCode = code;
                        error.errorMsg = message;
                        callback.onAdError(error);
                    }
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> list) {
                    AppLogger.info(TAG, "onError,TTFeedAd: " + list);
                    // A null or empty list becomes onNoAd with code 101; with no callback nothing
                    // is reported.
                    if (callback != null && list != null && !list.isEmpty()) {
                        // Only the first ad is passed on, with codeId as the source.
                        callback.onAdLoaded(list.get(0), codeId);
                    } else if (callback != null) {
                        AdDataInfo.ADError error = new AdDataInfo.ADError();
                        error.errorCode = 101;
                        callback.onNoAd(error);
                    }
                }
            });
        } else if (adType == 201) {
            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                    AppLogger.error(TAG, "onError,code: " + code + ",message:" + message);
                    if (callback != null) {
                        AdDataInfo.ADError error = new AdDataInfo.ADError();
                        error.errorCode = code;
                        error.errorMsg = message;
                        callback.onAdError(error);
                    }
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    AppLogger.info(TAG, "onError,TTFeedAd: " + list);
                    // This is the same rule as the native branch: the first ad goes to onAdLoaded,
                    // and an empty or null list becomes onNoAd with code 101.
                    if (callback != null && list != null && !list.isEmpty()) {
                        callback.onAdLoaded(list.get(0), codeId);
                    } else if (callback != null) {
                        AdDataInfo.ADError error = new AdDataInfo.ADError();
                        error.errorCode = 101;
                        callback.onNoAd(error);
                    }
                }
            });
        }

    }
}
