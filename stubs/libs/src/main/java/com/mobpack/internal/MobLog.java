// Stand-in for the Baidu mobads "mobpack" loader, which no registry serves: the remote ad code is never
// there to load (and its string table is never decoded), so every load fails and no ad is shown.
package com.mobpack.internal;

import android.util.Log;

public final class MobLog {
    private MobLog() {}

    public static void warn(String tag, String message) { Log.w(tag, message); }

    public static void error(String tag, String message) { Log.e(tag, message); }
}
