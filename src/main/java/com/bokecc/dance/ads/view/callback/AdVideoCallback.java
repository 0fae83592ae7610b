/*
 * Lets a video ad view report a click or a close, each with the ad's TDVideoModel.
 */
package com.bokecc.dance.ads.view.callback;

import com.bokecc.dance.models.TDVideoModel;

/**
 * 视频广告回调
 */
public interface AdVideoCallback {
    void onAdVideoClick(TDVideoModel model);
    void onAdVideoClose(TDVideoModel model);
}
