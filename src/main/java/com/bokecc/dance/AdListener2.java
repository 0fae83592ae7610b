package com.bokecc.dance;

/**
 * 开屏广告回调，AdLoader 把远程开屏广告的事件转给它。
 */
public interface AdListener2 {
    void onAdLoaded();

    void onAdShown();

    void onAdFailed(String msg);

    /**
     * 远程广告代码没有加载成功。
     */
    void onClassLoadFailed();
}
