package com.ixdatia.recorder.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device and build facts the recorder chooses its settings by.
 */
public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /** Whether the app is a debuggable build; timing logs run only then. */
    public static boolean isApkInDebug(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The "Hardware" line of /proc/cpuinfo (the SoC name the configs are keyed by), else Build.HARDWARE. */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    String[] parts = line.split(":\\s*", 2);
                    if (parts.length > 1) {
                        return parts[1].trim();
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "getCpuName: " + e.getMessage());
        }
        return Build.HARDWARE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }

    public static void showSystemBuildInfo() {
        Log.i(TAG, "brand:" + Build.BRAND + ", model:" + Build.MODEL + ", board:" + Build.BOARD
                + ", hardware:" + Build.HARDWARE + ", sdk:" + Build.VERSION.SDK_INT);
    }
}
