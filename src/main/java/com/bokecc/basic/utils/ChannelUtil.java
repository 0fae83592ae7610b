/*
 * Resolves the app's distribution channel name from three sources in turn: a static field, then
 * default shared preferences keyed by the app version code, then an entry name inside the
 * installed APK. A value read from the APK is written back to preferences with the current version
 * code, so an app upgrade invalidates the stored value and forces a fresh read from the APK. When
 * every source is empty, the caller's default is returned, and that default is not cached.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道获取工具类
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        return getChannelWithDefault(context, "");
    }

    public static String getChannelWithDefault(Context context, String def) {
        // Once the shared static field is non-empty, preferences and the APK are not consulted
        // again for the life of the process.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readChannelFromPrefs(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readChannelFromApk(context, "cztchannel");
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }
        // An empty result leaves channel empty, so the next call repeats the whole lookup.
        return def;
    }

    /**
     * 从apk中读取渠道号
     */
    private static String readChannelFromApk(Context context, String channelKey) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String defChannelToken = "META-INF/" + channelKey;
        String ret = "";
        ZipFile sourceApk = null;
        try {
            sourceApk = new ZipFile(sourceDir);
            Enumeration<?> entries = sourceApk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Prefix match, so any name that begins with the token qualifies; only the first
                // such entry in enumeration order is used.
                if (entryName.startsWith(defChannelToken)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (sourceApk != null) {
                try {
                    sourceApk.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: for "META-INF/cztchannel_a_b", split[0] is "META-INF/cztchannel" (19 chars), so
        // substring(20) yields "a_b", keeping later underscores. If no entry matched (ret is ""),
        // or the name has no text after an underscore, split has one element and "" is returned.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            // 加1是为了把分隔用的下划线也去掉
            return ret.substring(split[0].length() + 1);
        }
        return "";
    }

    /**
     * 保存渠道信息
     */
    private static void saveChannel(Context context, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("cztchannel", value);
        // The version code stored beside the value is what lets readChannelFromPrefs reject it
        // after an upgrade.
        edit.putInt("cztchannel_version", getVersionCode(context));
        edit.apply();
    }

    /**
     * 获取缓存中的渠道号，如果版本发生了升级就不使用已有的了，重新解析一次
     */
    private static String readChannelFromPrefs(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        // -1 means the package lookup failed or nothing was saved yet; either way the cached value
        // is treated as absent.
        if (versionCode == -1) {
            return "";
        }
        int prefsVersionCode = sharedPreferences.getInt("cztchannel_version", -1);
        if (prefsVersionCode == -1) {
            return "";
        }
        if (versionCode != prefsVersionCode) {
            return "";
        }
        return sharedPreferences.getString("cztchannel", "");
    }

    /**
     * 获取版本号
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static String channel;
}
