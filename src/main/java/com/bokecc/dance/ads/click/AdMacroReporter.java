/*
 * Fills placeholders in an ad request URL with device and time values and fires the result through
 * AdReporter.sendRequestPlain. That path adds no client_time or ad_code parameters and no
 * User-Agent header.
 */
package com.bokecc.dance.ads.click;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.IpAddressUtils;

import java.net.URLEncoder;

public class AdMacroReporter {

    // android id, ip, ua, oaid, mac, os，time
    public static void reportWithMacros(Context context, String request) {

        if (TextUtils.isEmpty(request)) {
            return;
        }

        // Android ID and MAC pass through encodeValue, so they are sent as MD5 hashes. IP and OAID
        // are inserted as returned, and UA is URL-encoded. Any placeholder the URL lacks is simply
        // not touched.
        String sendUrl = request.replace("{{ANDROID_ID}}", encodeValue(DeviceInfo.getHashedAndroidId(context)));
        // 1. IP
        sendUrl = sendUrl.replace("{{IP}}", IpAddressUtils.getIpAddress(context));
        // 2. UA
        sendUrl = sendUrl.replace("{{UA}}", URLEncoder.encode(DeviceInfo.getUserAgent(context)));
        // 3. 时间戳 - 毫秒
        sendUrl = sendUrl.replace("{{TS}}",  "" + System.currentTimeMillis());
        // 4. 手机oaid
        sendUrl = sendUrl.replace("{{OAID_ID}}", DeviceInfo.getOaid());
        // 5. mac 地址
        sendUrl = sendUrl.replace("{{MAC}}", encodeValue(DeviceInfo.getMacAddress(context)));
        // 6. 手机操作系统 android
        sendUrl = sendUrl.replace("{{OS}}", "android");

        // 替换完后，url 会变化
        AdReporter.sendRequestPlain(sendUrl);
    }

    /**
     * A non-empty value becomes its MD5 hash, and a null or empty value becomes an empty string,
     * so a missing ID leaves its placeholder blank.
     */
    private static String encodeValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return Md5Utils.md5(value);
        }
        return "";
    }
}
