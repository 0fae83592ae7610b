/*
 * Loads a native unified ad for codeId and reports it through Callback2 with codeId as the source.
 * On a non-empty list the listener keeps the first ad in adData. An empty list reports onNoAd with
 * code 101. The SDK's onNoAD also reports onNoAd, carrying the SDK's own code and message.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;

import com.bokecc.basic.utils.AppLogger;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.List;

public class GdtFeedLoader extends AdLoader {
    private static final String TAG = "e";
    /**
     * Kept as a field, so the ad object stays referenced after requestAd returns.
     */
    NativeUnifiedAD nativeAd;
    private NativeUnifiedADData adData;

    public GdtFeedLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        super(callback, context, sourceId, codeId);
    }

    @Override
    public void requestAd() {
        AppLogger.info(TAG, "GDTAdRequest requestAd");
        nativeAd = new NativeUnifiedAD(context, codeId, new NativeADUnifiedListener() {

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list.size() > 0) {
                    // Only the first ad is kept, even if the SDK returns more.
                    adData = list.get(0);
                    AppLogger.info(TAG, "原生广告加载成功");
                    callback.onAdLoaded(adData, codeId);
                } else {
                    AdDataInfo.ADError error = new AdDataInfo.ADError();
                    error.errorCode = 101;
                    callback.onNoAd(error);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                AppLogger.info(TAG, "原生广告加载失败 onNoAD ：" + adError.getErrorMsg());
                AdDataInfo.ADError error = new AdDataInfo.ADError();
                error.errorCode = adError.getErrorCode();
                error.errorMsg = adError.getErrorMsg();
                // This SDK failure reports onNoAd, not onAdError as some other loaders do for
                // failures.
                callback.onNoAd(error);
            }
        });
        // Both settings are made on the ad object before loadData starts the request.
        nativeAd.setVideoPlayPolicy(1);
        nativeAd.setVideoADContainerRender(1);
        nativeAd.loadData(1);
    }


}
