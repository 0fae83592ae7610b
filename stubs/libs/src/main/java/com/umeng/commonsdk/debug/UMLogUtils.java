// Stand-in for the Umeng common SDK, which no registry serves: the parts the served Umeng push SDK calls.
package com.umeng.commonsdk.debug;

public final class UMLogUtils {
    private UMLogUtils() {}

    /** A help link for a log message; no help pages here, so the text itself. */
    public static String makeUrl(String text) { return text; }
}
