// Stand-in for the Umeng common SDK, which no registry serves: the parts the served Umeng push SDK calls.
package com.umeng.commonsdk.framework;

import android.content.Context;

public final class UMEnvelopeBuild {
    private UMEnvelopeBuild() {}

    /** A setting the Umeng servers sent down; none was, so the default. */
    public static String imprintProperty(Context context, String key, String defaultValue) { return defaultValue; }
}
