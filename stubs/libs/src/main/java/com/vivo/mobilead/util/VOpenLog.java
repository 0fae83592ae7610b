// Stand-in for the vivo ad SDK, which no registry serves: it loads no ad.
package com.vivo.mobilead.util;

public final class VOpenLog {
    private static boolean enableLog;

    private VOpenLog() {}

    public static void setEnableLog(boolean enable) { enableLog = enable; }
}
