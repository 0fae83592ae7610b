package com.bokecc.basic.rpc;

import android.content.Context;
import android.os.Build;

import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device's basic info (model, system version, app version, user agent) to the app log
 * when the main page starts.
 */
public class InfoUploader {
    public static void upload(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("app_version", DeviceInfo.appVersion);
        info.put("ua", DeviceInfo.getUserAgent(context));
        AppComponents.getLog().logMap("device_info", info);
    }
}
