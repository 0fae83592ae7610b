// Stand-in for the Umeng analytics SDK (MobclickAgent), which no registry serves: events go nowhere.
package com.umeng.analytics;

import android.content.Context;

/** Page and event statistics; there is no statistics server, so nothing is recorded. */
public final class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {}

    public static void setPageCollectionMode(PageMode mode) { pageMode = mode; }

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}

    public static void onPageStart(String page) {}

    public static void onPageEnd(String page) {}

    public static void onEvent(Context context, String eventId) {}

    public static void onEvent(Context context, String eventId, String label) {}
}
