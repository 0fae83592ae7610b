/*
 * Requests native ads for codeId through NativeAdLoader and reports the first ad of that slot via
 * Callback2. Both listener methods set loaded first and then return early while callbackEnabled is
 * false. A caller can therefore tell that the request finished even when its result is suppressed.
 * Any exception thrown while setting up the request is caught and reported as onAdError with the
 * fixed code -12345.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;

import com.bokecc.basic.utils.AppLogger;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.List;
import java.util.Map;

public class HuaweiFeedLoader extends AdLoader {
    private static final String TAG = "f";

    public HuaweiFeedLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        super(callback, context, sourceId, codeId);
    }

    @Override
    public void requestAd() {
        try {
            // User info is enabled on the SDK instance before the loader is built.
            HiAd.getInstance(context).enableUserInfo(true);
            NativeAdLoader loader = new NativeAdLoader(context, new String[]{codeId});
            loader.enableDirectReturnVideoAd(true);
            loader.setListener(new NativeAdListener() {
                @Override
                public void onAdsLoaded(Map<String, List<INativeAd>> ads) {
                    // This is set before the callbackEnabled check, so loaded becomes true even
                    // when the result is dropped.
                    loaded = true;
                    if (!callbackEnabled) {
                        return;
                    }
                    AppLogger.info(TAG, "onError,HW feed ad: " + ads);
                    // Each lookup step is checked: a null or empty map, no entry for codeId, an
                    // empty list or a null first element all fall to onNoAd with code 101. A null
                    // callback reports nothing.
                    if (callback != null && ads != null && !ads.isEmpty()
                            && ads.get(codeId) != null && ads.get(codeId).size() > 0 && ads.get(codeId).get(0) != null) {
                        // 在接收到广告之后立即设置自动下载
                        ads.get(codeId).get(0).setAutoDownloadApp(true);
                        callback.onAdLoaded(ads.get(codeId).get(0), codeId);
                    } else if (callback != null) {
                        AdDataInfo.ADError error = new AdDataInfo.ADError();
                        error.errorCode = 101;
                        callback.onNoAd(error);
                    }
                }

                @Override
                public void onAdFailed(int errorCode) {
                    loaded = true;
                    if (!callbackEnabled) {
                        return;
                    }
                    AppLogger.error(TAG, "onError,code: " + errorCode);
                    if (callback != null) {
                        AdDataInfo.ADError error = new AdDataInfo.ADError();
                        error.errorCode = errorCode;
                        // The message is the code followed by the no-ad text; e.g. code 3 gives
                        // "3: " plus that text.
                        error.errorMsg = errorCode + ": 没有加载到广告";
                        callback.onAdError(error);
                    }
                }
            });

            loader.loadAds(4, false);
        } catch (Exception e) {
            AppLogger.error(TAG, "onError ");
            // Only exceptions thrown synchronously inside the try are caught here; failures
            // reported later arrive through onAdFailed.
            if (callback != null) {
                AdDataInfo.ADError error = new AdDataInfo.ADError();
                error.errorCode = -12345;
                error.errorMsg = -12345 + ": 没有加载到广告";
                callback.onAdError(error);
            }
            e.printStackTrace();
        }
    }
}
