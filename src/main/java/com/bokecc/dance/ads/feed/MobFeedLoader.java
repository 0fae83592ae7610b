/*
 * Loads a native ad for codeId and reports it through Callback2 on the main thread. Both load
 * callbacks only post work to mainHandler, so Callback2 methods run on the main looper whatever
 * thread the SDK calls from. A non-null result is wrapped with its NativeAd in a NativeAdWrapper.
 * A null result becomes onNoAd with code 101, and a failure becomes onAdError with the SDK's code
 * and message.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.ads.nativead.NativeAdWrapper;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.ixdatia.datasdk.model.AdDataInfo;

public class MobFeedLoader extends AdLoader {
    private static final String TAG = "g";
    /**
     * Bound to the main looper when the loader is constructed.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public MobFeedLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        super(callback, context, sourceId, codeId);
    }

    @Override
    public void requestAd() {
        // The same NativeAd instance is handed on inside the wrapper, so the caller holds the
        // object that loaded the data.
        NativeAd nativeAd = new NativeAd();
        nativeAd.load(codeId, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData nativeAdData) {
                mainHandler.post(() -> {
                    handleLoaded(nativeAdData, nativeAd);
                });
            }

            private void handleLoaded(NativeAdData nativeAdData, NativeAd nativeAd) {
                AppLogger.info(TAG, "onError,Mob feed ad: " + nativeAdData);
                // If callback is null, neither branch runs and the result is dropped.
                if (callback != null && nativeAdData != null) {
                    NativeAdWrapper adWrapper = new NativeAdWrapper(nativeAdData, nativeAd);
                    callback.onAdLoaded(adWrapper, codeId);
                } else if (callback != null) {
                    AdDataInfo.ADError error = new AdDataInfo.ADError();
                    error.errorCode = 101;
                    callback.onNoAd(error);
                }
            }

            @Override
            public void onAdLoadFailed(int code, String errorMsg) {
                mainHandler.post(() -> {
                    handleFailed(code, errorMsg);
                });
            }

            private void handleFailed(int code, String errorMsg) {
                AppLogger.error(TAG, "onError,code: " + code);
                // Errors keep the SDK's code and message unchanged; a null callback drops them.
                if (callback != null) {
                    AdDataInfo.ADError error = new AdDataInfo.ADError();
                    error.errorCode = code;
                    error.errorMsg = errorMsg;
                    callback.onAdError(error);
                }
            }
        });
    }
}
