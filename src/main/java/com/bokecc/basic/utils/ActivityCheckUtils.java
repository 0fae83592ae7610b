package com.bokecc.basic.utils;

import android.app.Activity;

/**
 * Whether an Activity is gone or going (null, finishing or destroyed).
 */
public class ActivityCheckUtils {

    public static boolean isFinishing(Activity activity) {
        return !ActivityUtils.isActivityValid(activity);
    }
}
