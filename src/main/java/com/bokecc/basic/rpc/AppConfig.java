package com.bokecc.basic.rpc;

import com.bokecc.dance.app.DeviceInfo;

/**
 * App-wide request settings: url prefixes, default resource hosts (used until the server sends
 * its own, see AppPrefs), and a few flags shared between screens.
 */
public class AppConfig {

    public static final String httpPrefix = "http://";
    public static final String httpsPrefix = "https://";

    /** Default host of relative picture paths. */
    public static final String imageHost = "https://img.example/";
    /** Default host of relative music paths. */
    public static final String audioHost = "https://static.example/";
    /** Default host of relative HD video paths. */
    public static final String hdHost = "https://cdn.example/";

    /** An H5 ad page leaving for a url with this keyword, or of this scheme, is an ad click. */
    public static final String AD_URL_KEYWORD = "adclick";
    public static final String AD_URL_PREFIX = "ixdatia://";

    /** The app's version code, read when this class is first used. */
    public static int versionCode = DeviceInfo.appVersionCode;

    /** Set by the splash screen for a first start; experiments and the home feed read it. */
    public static boolean isTestEnv;

    /** Set while a WeChat pay request is pending through the pay activity. */
    public static boolean isDnsUsed;

    /** The WeChat target of the last share ("wx_chat" or "wx_moment") and its utm type. */
    public static String wxChatChannel = "";
    public static String lastUserId = "";
}
