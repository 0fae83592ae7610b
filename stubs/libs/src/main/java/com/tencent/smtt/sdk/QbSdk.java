// Stand-in for the Tencent TBS X5 WebView SDK, which no registry serves: it hands on to the system WebView (android.webkit).
package com.tencent.smtt.sdk;

import android.content.Context;
import java.util.Map;

/**
 * Sets up the X5 core. There is no X5 core to load, so initialisation ends with onViewInitFinished(false):
 * the web views are system WebViews.
 */
public final class QbSdk {
    private QbSdk() {}

    public interface PreInitCallback {
        void onCoreInitFinished();
        void onViewInitFinished(boolean x5Core);
    }

    public static void initTbsSettings(Map<String, Object> settings) {}

    public static void setDownloadWithoutWifi(boolean allow) {}

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback == null) return;
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
