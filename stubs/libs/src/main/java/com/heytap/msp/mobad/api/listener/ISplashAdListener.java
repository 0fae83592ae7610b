// Stand-in for the OPPO (HeyTap) mobad SDK, which no registry serves: it loads no ad.
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdShow();
    void onAdFailed(String message);
    void onAdFailed(int code, String message);
    void onAdClick();
    void onAdDismissed();
}
