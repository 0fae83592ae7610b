package com.ixdatia.recorder.utils;

import android.content.Context;

/**
 * Checks the SenseTime effects licence. The licence is not present in this build, so the check
 * never passes.
 */
public class STLicenseUtils {
    public static boolean checkLicense(Context context) {
        return false;
    }
}
