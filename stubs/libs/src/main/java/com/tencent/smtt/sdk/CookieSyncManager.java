// Stand-in for the Tencent TBS X5 WebView SDK, which no registry serves: it hands on to the system WebView (android.webkit).
package com.tencent.smtt.sdk;

import android.content.Context;

/** Writes cookies to storage (the system CookieManager's flush). */
public class CookieSyncManager {
    private static CookieSyncManager instance;

    private CookieSyncManager() {}

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) instance = new CookieSyncManager();
        return instance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called first");
        return instance;
    }

    public void sync() { android.webkit.CookieManager.getInstance().flush(); }
}
