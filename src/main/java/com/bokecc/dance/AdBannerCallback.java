package com.bokecc.dance;

/**
 * 横幅广告回调：SkyDexBanner 把远程横幅的事件转给它。
 */
public interface AdBannerCallback {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdFailed(String reason);

    void onAdClose();
}
