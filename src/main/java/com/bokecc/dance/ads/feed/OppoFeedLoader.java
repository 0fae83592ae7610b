/*
 * Loads native advanced ads for codeId and reports the first one through Callback2, but only when
 * it is non-null and isAdValid(). Otherwise onNoAd is called with code 101. onAdFailed also
 * reports onNoAd, carrying the SDK's code and message. The ad object is created with its listener,
 * and loadAd then starts the request.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;

import com.bokecc.basic.utils.AppLogger;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.List;

public class OppoFeedLoader extends AdLoader {
    private static final String TAG = "i";

    /**
     * Kept as a field, so the ad object stays referenced after requestAd returns.
     */
    private NativeAdvanceAd nativeAdvanceAd;

    public OppoFeedLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        super(callback, context, sourceId, codeId);
    }


    @Override
    public void requestAd() {
        //创建广告对象
        nativeAdvanceAd = new NativeAdvanceAd(context, codeId, new INativeAdvanceLoadListener() {

            //广告请求成功。（加载成功回调）
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                // The checks run left to right, so get(0) is only reached for a non-empty list. An
                // invalid first ad counts as no ad, even if later entries exist.
                if (list.size() > 0 && list.get(0) != null && list.get(0).isAdValid()) {
                    INativeAdvanceData data = list.get(0);
                    AppLogger.info(TAG, "oppo原生广告加载成功");
                    callback.onAdLoaded(data, codeId);
                } else {
                    AdDataInfo.ADError adError = new AdDataInfo.ADError();
                    adError.errorCode = 101;
                    callback.onNoAd(adError);
                }
            }

            //广告请求失败。
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                AppLogger.info(TAG, "原生广告加载失败 onNoAD ：" + errorMsg);
                AdDataInfo.ADError error = new AdDataInfo.ADError();
                error.errorCode = errorCode;
                error.errorMsg = errorMsg;
                callback.onNoAd(error);
            }


        });
        //加载广告
        nativeAdvanceAd.loadAd();

    }


}
