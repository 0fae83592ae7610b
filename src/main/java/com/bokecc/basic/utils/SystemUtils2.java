package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.GlobalApplication;

/**
 * Device checks used to pick a maker's ad or push SDK, and a few system helpers.
 */
public class SystemUtils2 {

    public static boolean isOppo() {
        return AppUtils2.isOppo();
    }

    public static boolean isVivo() {
        return AppUtils2.isVivo();
    }

    /** The maker's own ad SDK runs only on that maker's devices. */
    public static boolean isOppoSupported() {
        return AppUtils2.isOppo();
    }

    public static boolean isVivoSupported() {
        return AppUtils2.isVivo();
    }

    public static boolean isHuaweiSupported() {
        return AppUtils2.isHuawei();
    }

    public static boolean isMiSupported() {
        return AppUtils2.isXiaomi();
    }

    /** The device id (OAID) service exists on Huawei, Xiaomi, OPPO and vivo devices only. */
    public static boolean isOaidRestricted() {
        return !(AppUtils2.isHuawei() || AppUtils2.isXiaomi() || AppUtils2.isOppo() || AppUtils2.isVivo());
    }

    public static boolean isNetworkAvailable() {
        return NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext());
    }

    /** A device with a telephony radio. */
    public static boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) GlobalApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static String getCpuName() {
        return AppUtils2.getCpuInfo();
    }

    /** No device is exempted from the microphone silence check. */
    public static boolean shouldSkipSilenceCheck() {
        return false;
    }

    public static void openNotificationSettings(Activity activity) {
        AppUtils2.openNotificationSettings(activity);
    }

    public static void openLocationSettings(Activity activity) {
        AppUtils2.openLocationSettings(activity);
    }
}
