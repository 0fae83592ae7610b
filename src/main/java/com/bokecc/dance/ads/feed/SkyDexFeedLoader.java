/*
 * Requests feed ads through DownloadDelegate for sourceId and codeId and reports the first
 * response through Callback2. Permissions are requested from AdPermissionManager first. The
 * delegate is then built with its listener and fired with a RewardConfig asking for three ads.
 * That config carries the stored search key and first search-result title as extras when present.
 * An empty list becomes onNoAd with code 101, and a delegate error becomes onAdError with code 102
 * and the message.
 */
package com.bokecc.dance.ads.feed;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.dance.DownloadDelegate;
import com.bokecc.dance.RewardConfig;
import com.bokecc.dance.SkyDexFeedNetworkResponse;
import com.bokecc.dance.ads.manager2.AdPermissionManager;
import com.ixdatia.datasdk.model.AdDataInfo;

import java.util.List;

public class SkyDexFeedLoader extends AdLoader {
    private static final String TAG = "b";

    public SkyDexFeedLoader(Callback2 callback, Context context, String sourceId, String codeId) {
        super(callback, context, sourceId, codeId);
    }

    /**
     * Holds the response last reported, the first element of a success list.
     */
    private SkyDexFeedNetworkResponse response;

    @Override
    public void requestAd() {
        AdPermissionManager.getInstance().requestPermissions(context);
        DownloadDelegate downloadDelegate = new DownloadDelegate(
                context, sourceId, codeId,
                new DownloadDelegate.Listener() {
                    @Override
                    public void onSuccess(List<SkyDexFeedNetworkResponse> responseList) {
                        if (responseList.size() > 0) {
                            // Only the first response is reported, though up to three are
                            // requested; the rest are discarded.
                            response = responseList.get(0);
                            callback.onAdLoaded(response, codeId);
                        } else {
                            AdDataInfo.ADError adError = new AdDataInfo.ADError();
                            adError.errorCode = 101;
                            callback.onNoAd(adError);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        AdDataInfo.ADError adError = new AdDataInfo.ADError();
                        adError.errorCode = 102;
                        adError.errorMsg = error;
                        callback.onAdError(adError);
                    }
                });

        RewardConfig.Builder builder = new RewardConfig.Builder();
        // 广告展现数
        builder.setAdCount(3);
        String baiduAdSearchKey = AppPrefs.getBaiduAdSearchKey(context);
        String baiduAdSearchTitle = AppPrefs.getBaiduAdSearchResultFirst(context);
        // A null or empty stored value skips its extra instead of sending an empty one.
        if (!TextUtils.isEmpty(baiduAdSearchKey)) {
            builder.putExtra("page_content_label", baiduAdSearchKey);
        }
        if (!TextUtils.isEmpty(baiduAdSearchTitle)) {
            builder.putExtra("page_title", baiduAdSearchTitle);
        }
        RewardConfig config = builder.build();
        // 接口请求
        downloadDelegate.request(config);
    }


}
