// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Entry point: init keeps the config; the manager hands out an ad loader that finds no ad. */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {}

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
