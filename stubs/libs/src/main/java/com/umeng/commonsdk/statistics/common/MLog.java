// Stand-in for the Umeng common SDK, which no registry serves: the parts the served Umeng push SDK calls.
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public final class MLog {
    private MLog() {}

    public static void i(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) sb.append(p);
        Log.i(tag, sb.toString());
    }
}
