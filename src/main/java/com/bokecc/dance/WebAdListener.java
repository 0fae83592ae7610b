package com.bokecc.dance;

/**
 * 网页广告回调，WebAdController 把远程混合广告的事件转给它。
 */
public interface WebAdListener {
    void onEvent(int index, String event);

    void onError(int errorCode, String url, String description);

    void onStatus(int index, String status);
}
