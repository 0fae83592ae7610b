// Stand-in for the Umeng common SDK (UMConfigure), which no registry serves: it keeps the settings and reports nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    /** Where the Umeng SDKs write their own log lines (read by the served push SDK). */
    public static final com.umeng.commonsdk.debug.UMLog umDebugLog = new com.umeng.commonsdk.debug.UMLog();
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;
    private static String appKey;
    private static String channel;

    private UMConfigure() {}

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }
}
