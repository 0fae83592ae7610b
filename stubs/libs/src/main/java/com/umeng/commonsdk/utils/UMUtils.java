// Stand-in for the Umeng common SDK, which no registry serves: the parts the served Umeng push SDK calls.
package com.umeng.commonsdk.utils;

import android.content.Context;

public final class UMUtils {
    private UMUtils() {}

    /** The device's Umeng id, issued by the Umeng servers; none here. */
    public static String getUMId(Context context) { return null; }
}
