package com.bokecc.basic.utils;

import android.os.Build;

/**
 * Status bar features by Android version.
 */
public class OsUtils {

    /** Dark status bar icons (SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) exist from Android 6.0. */
    public static boolean isLightStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Translucent (immersive) status bars exist from Android 4.4. */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
