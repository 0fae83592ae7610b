package com.bokecc.basic.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which maker's system (ROM) the device runs.
 */
public class RomUtils {

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    public static boolean isMiui() {
        return AppUtils2.isXiaomi();
    }

    public static boolean isEmui() {
        return AppUtils2.isHuawei();
    }

    public static boolean isFlyme() {
        return lower(Build.DISPLAY).contains("flyme") || lower(Build.MANUFACTURER).contains("meizu");
    }

    public static boolean isVivo() {
        return AppUtils2.isVivo();
    }

    public static boolean isOppo() {
        return AppUtils2.isOppo();
    }
}
