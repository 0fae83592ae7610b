package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * OS version and device-maker checks, and the system settings screens.
 */
public class AppUtils2 {

    private static String maker() {
        return (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase(Locale.ROOT);
    }

    public static boolean isOppo() {
        return maker().contains("oppo") || maker().contains("realme") || maker().contains("oneplus");
    }

    public static boolean isVivo() {
        return maker().contains("vivo");
    }

    public static boolean isHuawei() {
        return maker().contains("huawei") || maker().contains("honor");
    }

    public static boolean isXiaomi() {
        return maker().contains("xiaomi") || maker().contains("redmi");
    }

    /** Makers whose launchers show unread badges (see com.bokecc.badger). */
    public static boolean isBadgeSupported() {
        return isHuawei() || isOppo() || isVivo() || isXiaomi();
    }

    /** Short videos are recorded through MediaCodec surfaces, available from Android 4.3. */
    public static boolean isTinyVideoSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isRecordEnabled() {
        return isTinyVideoSupported();
    }

    /** Runtime permissions exist from Android 6.0. */
    public static boolean needsPermissionRequest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needsPermissionCheck() {
        return needsPermissionRequest();
    }

    /** File URIs may not leave the app from Android 7.0; a content URI is needed. */
    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isNewOsVersion() {
        return isNougatOrAbove();
    }

    public static boolean needsContentUri() {
        return isNougatOrAbove();
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Translucent activities animate with a fade from Android 8.0. */
    public static boolean useFadeTransition() {
        return isOreoOrAbove();
    }

    /** Translucent status bars exist from Android 4.4. */
    public static boolean isImmersiveStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The "Hardware" line of /proc/cpuinfo, or Build.HARDWARE. */
    public static String getCpuInfo() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Hardware")) {
                        int colon = line.indexOf(':');
                        return colon >= 0 ? line.substring(colon + 1).trim() : line;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception ignored) {
        }
        return Build.HARDWARE;
    }

    /** This app's page in the system settings. */
    public static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openSettings(Activity activity) {
        openAppSettings(activity);
    }

    public static void openPermissionSetting(Activity activity) {
        openAppSettings(activity);
    }

    public static void openPermissionSettings(Activity activity) {
        openAppSettings(activity);
    }

    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            openAppSettings(activity);
        }
    }

    public static void openLocationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (Exception e) {
            openAppSettings(activity);
        }
    }
}
