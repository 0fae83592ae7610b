// Stand-in for the Umeng common SDK, which no registry serves: the parts the served Umeng push SDK calls.
package com.umeng.commonsdk.debug;

import android.util.Log;

/** The Umeng SDKs' own log (level 0 debug, 1 info, 2 warn, 3 error). */
public class UMLog {
    private static final String TAG = "UMLog";

    public static void mutlInfo(String tag, int level, String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) sb.append(l).append('\n');
        Log.println(priority(level), tag == null ? TAG : tag, sb.toString());
    }

    public static void mutlInfo(String tag, int level, String line) { Log.println(priority(level), tag == null ? TAG : tag, String.valueOf(line)); }

    /** The name the served push SDK calls this by (a one-line log with a code). */
    public static void aq(String tag, int level, String line) { mutlInfo(tag, level, line); }

    private static int priority(int level) {
        switch (level) {
            case 1: return Log.INFO;
            case 2: return Log.WARN;
            case 3: return Log.ERROR;
            default: return Log.DEBUG;
        }
    }
}
