/*
 * Callbacks an ad raises when shown, failing, clicked or closed.
 */
package com.bokecc.dance.ads.feed;

/**
 * 广告相关回调
 */
public interface AdEventListener {
    void onShow();

    void onError();

    void onClick();

    void onClose();
}
