/*
 * Fetches a gallery ad from the app's API by codeId and reports it through Callback2. A request
 * failure becomes onAdError with the server's code and message. A success is cast to VideoModel
 * and is accepted only if its ad has a non-empty title and picture URL. Otherwise it is reported
 * as onAdError with code 101, where the other loaders here use onNoAd for code 101.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.VideoModel;

public class GalleryAdLoader extends AdLoader {

    private static final String TAG = "k";

    public GalleryAdLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        super(callback, context, sourceId, codeId);
    }

    @Override
    public void requestAd() {
        ApiRequestHelper get = ApiRequestHelper.getInstance();
        get.requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getBasicService2().getTDGalleryAd(codeId),
                new SimpleResponseCallback() {

                    @Override
                    public void onFailure(String errorMessage, int errorCode) throws Exception {
                        Log.d(TAG, errorMessage);
                        AdDataInfo.ADError ERROR = new AdDataInfo.ADError();
                        ERROR.errorCode = errorCode;
                        ERROR.errorMsg = errorMessage;
                        callback.onAdError(ERROR);
                    }

                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // The response must be a VideoModel; any other type throws
                        // ClassCastException out of onSuccess.
                        onModelLoaded((VideoModel) data, responseInfo);
                    }

                    public void onModelLoaded(VideoModel info, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        if (info != null && isValidAd(info.getAd())) {
                            // This is reported with sourceId, where the other loaders pass codeId
                            // as the source.
                            callback.onAdLoaded(info, sourceId);
                        } else {
                            AdDataInfo.ADError error = new AdDataInfo.ADError();
                            error.errorCode = 101;
                            callback.onAdError(error);
                        }
                    }
                });
    }

    private boolean isValidAd(AdDataInfo adDataInfo) {
        // TextUtils.isEmpty treats null and "" alike, so either field missing rejects the ad; e.g.
        // title "x" with pic_url null returns false.
        return adDataInfo != null && !TextUtils.isEmpty(adDataInfo.title) && !TextUtils.isEmpty(adDataInfo.pic_url);
    }
}
