/*
 * Collects device, network and app identifiers into static fields and hands them out through lazy
 * getters that fill a cache field on first success and return it afterwards. Many getters fall
 * back through sources in order, such as a stored value, then the telephony value, then
 * ANDROID_ID, then the literal UNKNOWN. On Android 10 and later the identity paths use the value
 * saved by DeviceIdStore instead of the telephony service. The device id and guid are kept in
 * default shared preferences so they stay the same across launches. Only getHashedAndroidId is
 * synchronized; the cache fields are plain static fields with no locking.
 */
package com.bokecc.dance.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Cache for getImei; reused only when it is a 15-character value other than UNKNOWN.
     */
    public static String imei = null;
    /**
     * Cache for getDeviceIdValue; empty means not found yet, so the lookup runs again.
     */
    public static String deviceIdValue = null;

    /**
     * Cache for getOaid, filled from the preferences that OaidListener writes.
     */
    public static String oaid = null;
    /**
     * 为 true 时 getOaid 返回空字符串
     */
    public static boolean oaidDisabled = false;

    /**
     * Cache for getRealImei; each uncached lookup resets it to empty first.
     */
    public static String imeiReal = null;
    /**
     * Cache for getAndroidId, fetched again while it is empty or UNKNOWN.
     */
    public static String androidIdCache = null;
    /**
     * Cache for getImsi; a denied permission leaves it untouched.
     */
    public static String imsi = null;

    /**
     * Cache for getMacAddress, holding the address without colons, or UNKNOWN.
     */
    public static String macAddress = null;

    public static String pendingValue = null;

    /**
     * Cache for getGuid, backed by the "guid" key in default preferences.
     */
    public static String guid = null;

    public static int appVersionCode;

    public static boolean imeiChecked;

    public static String userId = "";

    public static String appVersion = "0.0.0";
    /**
     * 设备 ID
     */
    public static String deviceId = "UNKNOWN";

    public static String appCodeName = "squaredance";

    /**
     * Built once at class load from the external storage root, with a trailing slash so callers
     * can append file names directly.
     */
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/bokecc/";

    public static boolean debugMode;

    /**
     * These caches start empty (carrierName starts null); TextUtils.isEmpty treats both as not yet
     * read.
     */
    private static String userAgent = "";
    private static String screenDensity = "";
    private static String carrierName;
    private static String simOperator = "";

    /**
     * 设备型号
     */
    public static String deviceModel;

    public static boolean initialized = false;

    public static String deviceTag = "";

    public static long lastUpdateTime = 0;

    public static String deviceKey = "";

    public static String extraInfo = "";


    static {
        deviceModel = Build.MODEL;
    }

    /**
     * 获取md5后的android_id
     */
    public static synchronized String getHashedAndroidId(Context context) {
        // initDeviceId stores this MD5 of the raw ANDROID_ID as the persistent device id.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Md5Utils.md5(androidId);
    }

    /**
     * 生成设备号
     */
    public static void initDeviceId(Context context) {
        // The saved id is read first, so only the first run computes and saves the hash, and the
        // id stays fixed afterwards.
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("DeviceID", null);
        if (id == null) {
            id = getHashedAndroidId(context);
            if (id != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("DeviceID", id);
                editor.apply();
            }
        }
        // A null hash leaves the UNKNOWN marker, which getDeviceId takes as not yet set and
        // retries.
        if (id != null) {
            DeviceInfo.deviceId = id;
        } else {
            DeviceInfo.deviceId = "UNKNOWN";
        }
    }

    /**
     * 设备 ID (diu): the id made by initDeviceId, made now if start-up has not done it yet
     */
    public static String getDeviceId(Context context) {
        // UNKNOWN means initDeviceId has not produced an id, so it runs again here.
        if ("UNKNOWN".equals(deviceId)) {
            initDeviceId(context);
        }
        return deviceId;
    }

    /**
     * The disable flag wins over any cached or stored value; while the cache is empty, each call
     * reads the preferences again.
     */
    public static String getOaid() {
        if (oaidDisabled) {
            return "";
        }
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        oaid = DeviceIdStore.getPrefOaid();
        if (oaid == null) oaid = "";
        return oaid;
    }

    /**
     * imei，获取不到时为空字符串
     */
    private static String getDeviceIdValue(Context context) {
        // 已经获取过
        if (!TextUtils.isEmpty(deviceIdValue)) {
            return deviceIdValue;
        }

        // From Android 10 on, the telephony id is not read; only the value saved by DeviceIdStore
        // counts, or the empty string if none.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            deviceIdValue = DeviceIdStore.getStoredImei();
            if (deviceIdValue == null) deviceIdValue = "";
            return deviceIdValue;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the result is empty, and because empty is not cached, the next
        // call checks again.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            deviceIdValue = "";
            return deviceIdValue;
        }
        if (telephonyManager.getDeviceId() != null) {
            deviceIdValue = telephonyManager.getDeviceId();
        }
        if (TextUtils.isEmpty(deviceIdValue)) {
            deviceIdValue = "";
        } else {
            // A found value is saved through DeviceIdStore.cacheImei, which keeps only the first
            // value ever stored; Android 10 and later reads that copy.
            DeviceIdStore.cacheImei(deviceIdValue);
        }

        return deviceIdValue;
    }

    /**
     * imei
     */
    public static String getImei(Context context) {
        // Only a 15-character value other than UNKNOWN counts as cached; a fallback of any other
        // length is looked up again on every call.
        if (!TextUtils.isEmpty(imei) && !"UNKNOWN".equals(imei) && imei.length() == 15) {
            return imei;
        }

        // On Android 10 and later the order is the stored value, then ANDROID_ID, then UNKNOWN.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            imei = DeviceIdStore.getStoredImei();
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "UNKNOWN";
            }
            return imei;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone permission the order is ANDROID_ID, then UNKNOWN.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(imei)) {
                imei = "UNKNOWN";
            }
            return imei;
        }
        imei = telephonyManager.getDeviceId();
        // The telephony value is also replaced by ANDROID_ID when it is the text "null" or "NULL",
        // not only when it is empty.
        if (TextUtils.isEmpty(imei)
                || TextUtils.equals("null", imei)
                || TextUtils.equals("NULL", imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            imei = telephonyManager.getDeviceId();
        }

        if (TextUtils.isEmpty(imei)) {
            imei = "UNKNOWN";
        }

        return imei;
    }

    /**
     * 获取android_id
     */
    public static String getAndroidId(Context context) {
        // UNKNOWN is not treated as cached, so a later call tries the settings lookup again.
        if (!TextUtils.isEmpty(androidIdCache) && !"UNKNOWN".equals(androidIdCache)) {
            return androidIdCache;
        }

        // If this throws, the old cache value stays, and the check below turns an empty one into
        // UNKNOWN.
        try {
            androidIdCache = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(androidIdCache)) {
            androidIdCache = "UNKNOWN";
        }

        return androidIdCache;
    }

    /**
     * 获取imsi
     */
    public static String getImsi(Context context) {
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }

        // A denied permission returns UNKNOWN without caching it, so a later call made after the
        // permission is granted reads the real value.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "UNKNOWN";
        }

        try {
            imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();

            if (TextUtils.isEmpty(imsi)) {
                imsi = "UNKNOWN";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imsi;
    }

    /**
     * 获取运营商
     */
    private static String getSimProviderName(Context context) {
        String ProvidersName = "UNKNOWN";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSimOperator();
        // Three groups of operator codes map to three carrier name strings; any other code, or a
        // null one, leaves UNKNOWN.
        if (IMSI != null) {
            switch (IMSI) {
                case "46000":
                case "46002":
                case "46007":
                    ProvidersName = "移动";
                    break;
                case "46001":
                    ProvidersName = "联通";
                    break;
                case "46003":
                    ProvidersName = "电信";
                    break;
                default:
                    break;
            }
        }
        if (TextUtils.isEmpty(ProvidersName)) {
            ProvidersName = "UNKNOWN";
        }
        return ProvidersName;
    }

    /**
     * 获取网络运营商名字
     */
    public static String getCarrierName(Context context) {
        // This reads the static cache; the local declared on the next line shadows it, which is
        // why the result is written back through DeviceInfo.carrierName.
        if (!TextUtils.isEmpty(carrierName)) {
            return carrierName;
        }
        String carrierName = "UNKNOWN";
        // The active network's name decides first; the list of all network names is used only when
        // the active name is null or WIFI.
        String currentapn = getCurrentApn(context);
        List<String> apnList = getAllNetworkNames(context);
        if (currentapn != null && !currentapn.equals("WIFI")) {
            int apnType = -1;
            // The name maps to a number, and groups of numbers map to a carrier: "cmnet" gives 3
            // and the same carrier as cmwap, "3gnet" gives 7 and the second carrier, and an
            // unlisted name keeps -1 and leaves UNKNOWN.
            switch (currentapn) {
                case "cmwap":
                    apnType = 1;
                    break;
                case "3gwap":
                    apnType = 0;
                    break;
                case "uniwap":
                    apnType = 2;
                    break;
                case "cmnet":
                    apnType = 3;
                    break;
                case "uninet":
                    apnType = 4;
                    break;
                case "ctwap":
                    apnType = 5;
                    break;
                case "ctnet":
                    apnType = 6;
                    break;
                case "3gnet":
                    apnType = 7;
                    break;
                default:
                    break;
            }
            switch (apnType) {
                case 3:
                case 1:
                    carrierName = "移动";
                    break;
                case 4:
                case 2:
                case 0:
                case 7:
                    carrierName = "联通";
                    break;
                case 5:
                case 6:
                    carrierName = "电信";
                    break;
                default:
                    break;
            }
        } else if (apnList.size() <= 1) {
            carrierName = getSimProviderName(context);
        } else {
            int apnType = -1;
            // With several names, WIFI is dropped and the first remaining name goes through the
            // same mapping; for example [WIFI, cmwap] gives cmwap, apnType 1, the same carrier as
            // cmnet.
            apnList.remove("WIFI");
            currentapn = apnList.get(0);
            switch (currentapn) {
                case "cmwap":
                    apnType = 1;
                    break;
                case "3gwap":
                    apnType = 0;
                    break;
                case "uniwap":
                    apnType = 2;
                    break;
                case "cmnet":
                    apnType = 3;
                    break;
                case "uninet":
                    apnType = 4;
                    break;
                case "ctwap":
                    apnType = 5;
                    break;
                case "ctnet":
                    apnType = 6;
                    break;
                case "3gnet":
                    apnType = 7;
                    break;
                default:
                    break;
            }
            switch (apnType) {
                case 3:
                case 1:
                    carrierName = "移动";
                    break;
                case 4:
                case 2:
                case 0:
                case 7:
                    carrierName = "联通";
                    break;
                case 5:
                case 6:
                    carrierName = "电信";
                    break;
                default:
                    break;
            }
        }
        // The result is cached even when it is UNKNOWN, so later network changes are not picked
        // up.
        DeviceInfo.carrierName = carrierName;
        return carrierName;
    }

    /**
     * 获取用户被允许使用的所有网络
     */
    public static List<String> getAllNetworkNames(Context context) {
        ConnectivityManager connectService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connectService.getAllNetworkInfo();
        List<String> deviceInfoNetList = new ArrayList<String>();
        if (networkInfos != null) {
            // Wi-Fi entries are listed as WIFI and others by their extra info; null names are
            // skipped and repeated names kept once, in first-seen order.
            for (NetworkInfo info : networkInfos) {
                String name;
                if (info.getTypeName().equals("WIFI")) {
                    name = info.getTypeName();
                } else {
                    name = info.getExtraInfo();
                }
                if (name != null && !deviceInfoNetList.contains(name)) {
                    deviceInfoNetList.add(name);
                }
            }
        }
        return deviceInfoNetList;
    }

    /**
     * 获取网络APN
     */
    public static String getCurrentApn(Context context) {
        // Returns null when there is no active or available network, otherwise WIFI or the
        // network's extra info, which can itself be null.
        String netInfoName = null;
        ConnectivityManager connectService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectService.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (info.getTypeName().equals("WIFI")) {
                netInfoName = info.getTypeName();
            } else {
                netInfoName = info.getExtraInfo();
            }
        }
        return netInfoName;
    }

    /**
     * 获取MAC地址
     */
    public static String getMacAddress(Context context) {
        // The source depends on the API level: WifiManager before M, the sysfs file from M up to
        // N, and the wlan0 interface from N on.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacFromWifiManager(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macAddress = getMacFromSysFile();
        } else {
            macAddress = getMacFromNetworkInterface();
        }

        // Colons are removed, so AA:BB:CC:DD:EE:FF is cached as AABBCCDDEEFF; a null or empty
        // result becomes UNKNOWN.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "UNKNOWN";
        } else {
            macAddress = macAddress.replace(":", "");
        }

        return macAddress;
    }

    /**
     * Returns the fixed fallback string when there is no context or WifiManager, null when
     * connection info cannot be read, and otherwise the address in upper case.
     */
    private static String getMacFromWifiManager(Context context) {
        if (context == null) {
            return "020000000000";
        }
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            return "020000000000";
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiMgr.getConnectionInfo();
        } catch (Exception e) {
            // 取不到连接信息时按 null 处理
        }
        if (wifiInfo == null) {
            return null;
        }
        String macAddr = wifiInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddr)) {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale.
            macAddr = macAddr.toUpperCase(Locale.ENGLISH);
        }
        return macAddr;
    }

    /**
     * 从 /sys/class/net/wlan0/address 读取mac地址
     */
    private static String getMacFromSysFile() {
        String macSerial;
        // try-with-resources closes the reader; only the first line is used, and any IOException,
        // such as a missing file, gives the fixed fallback string.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            macSerial = reader.readLine();
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
            macSerial = "020000000000";
        }
        return macSerial;
    }

    /**
     * 通过网络接口获取 wlan0 的 Mac 地址
     */
    private static String getMacFromNetworkInterface() {
        // Only the interface named wlan0 (any case) is used, and the first match returns; when it
        // has no hardware address the result is empty, which getMacAddress turns into UNKNOWN.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits and a colon: bytes 0x0A and 0x1B give
                    // "0A:1B:", and dropping the last character leaves "0A:1B"; six bytes give 17
                    // characters.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface exists or the lookup throws.
        return "020000000000";
    }

    /**
     * 获取Guid号
     */
    public static String getGuid(Context context) {
        // Order: memory cache, then the saved "guid" preference, then a new value that is saved,
        // so the guid stays fixed until the preferences are cleared.
        if (!TextUtils.isEmpty(guid)) {
            return guid;
        }

        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("guid", null);
        if (TextUtils.isEmpty(id)) {
            id = generateGuid();
            if (!TextUtils.isEmpty(id)) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("guid", id);
                editor.apply();
            }
        }
        if (id != null) {
            guid = id;
        } else {
            guid = "UNKNOWN";
        }
        return guid;
    }

    /**
     * 生成guid
     */
    private static String generateGuid() {
        // UUID.toString has hyphens at indexes 8, 13, 18 and 23, and the substrings skip them:
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000, 32 hex
        // characters.
        UUID uuid = UUID.randomUUID();
        String guid = uuid.toString();
        return guid.substring(0, 8) + guid.substring(9, 13)
                + guid.substring(14, 18) + guid.substring(19, 23)
                + guid.substring(24);

    }

    /**
     * 获取UA
     */
    public static String getUserAgent(final Context context) {

        // A cache hit returns at once; otherwise the lookup is posted to the main thread, where
        // WebView must be used, and this call returns the value as it stands before that task
        // runs.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The value saved in AppPrefs comes first; only when none is saved is a
                        // WebView built to read its default user agent string, which is then
                        // saved.
                        if (TextUtils.isEmpty(AppPrefs.getUserAgent(context))) {
                            WebView webView = new WebView(context);
                            webView.layout(0, 0, 0, 0);
                            userAgent = webView.getSettings().getUserAgentString();
                            AppPrefs.setUserAgent(context, userAgent);
                        } else {
                            userAgent = AppPrefs.getUserAgent(context);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return userAgent;
    }

    /**
     * 获取屏幕密度 dpi
     */
    public static String getScreenDensity() {
        if (!TextUtils.isEmpty(screenDensity)) {
            return screenDensity;
        }

        try {
            // densityDpi becomes a decimal string, for example 480 becomes "480".
            screenDensity = GlobalApplication.getAppContext().getResources().getDisplayMetrics().densityDpi + "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(screenDensity)) {
            screenDensity = "UNKNOWN";
        }

        return screenDensity;
    }

    /**
     * operator
     */
    public static String getSimOperator(Context context) {
        // Returns the raw operator code string, or UNKNOWN when it is empty; the code is cached
        // once read.
        if (!TextUtils.isEmpty(simOperator)) {
            return simOperator;
        }

        try {
            simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (TextUtils.isEmpty(simOperator)) {
                simOperator = "UNKNOWN";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simOperator;
    }

    /**
     * android_id 加盐后的 md5
     */
    public static String getSignature() {
        // Hashes the ANDROID_ID (or UNKNOWN), a pipe and a fixed salt string: an id of abc123
        // hashes "abc123|" followed by the salt.
        StringBuilder builder = new StringBuilder();
        builder.append(getAndroidId(GlobalApplication.getAppContext()));

        builder.append("|");
        builder.append("YOUR_SIGN_SALT");
        return Md5Utils.md5(builder.toString());
    }

    public static String getRealImei(Context context) {

        // 已经获取过
        if (!TextUtils.isEmpty(imeiReal)) {
            return imeiReal;
        }

        // Reset to empty so a failed lookup leaves empty, which the cache check above treats as
        // not found.
        imeiReal = "";

        // Without phone permission it returns getDeviceIdValue directly and leaves imeiReal empty,
        // so the next call repeats the whole lookup.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return getDeviceIdValue(context);
        }

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Android 10 and later uses the stored value through getDeviceIdValue, O up to Android
            // 10 uses TelephonyManager.getImei, and older versions read the ril.gsm.imei system
            // property through reflection.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                imeiReal = getDeviceIdValue(context);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imeiReal = telephonyManager.getImei();
            } else {
                try {
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method get = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
                    String gsm = (String) (get.invoke(null, new Object[]{"ril.gsm.imei", ""}));
                    if (!TextUtils.isEmpty(gsm)) {
                        // A comma-separated value keeps only its first part: "111,222" gives
                        // "111".
                        String imeiArray[] = gsm.split(",");
                        if (imeiArray.length > 0) {
                            imeiReal = imeiArray[0];
                        } else {
                            imeiReal = gsm;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty result falls back to getImei, which can give ANDROID_ID or UNKNOWN; that value
        // is then cached here as imeiReal.
        if (TextUtils.isEmpty(imeiReal)) {
            imeiReal = getImei(context);
            AppLogger.debug("imeiReal2:" + imeiReal);
        }
        return imeiReal;
    }
}
