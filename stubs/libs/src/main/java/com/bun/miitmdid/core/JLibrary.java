// Stand-in for the MSA OAID SDK (miitmdid), which no registry serves: the device is not supported, so no id is given.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {}

    /** Loads the SDK's native part (there is none here). */
    public static void InitEntry(Context context) {}
}
