/*
 * Assorted helpers. One blocks repeat taps by disabling a view for a delay. One lists the native
 * libraries mapped into this process. Two read on/off switches from the stored start configuration
 * JSON. The two switch readers share one pattern: fetch the stored string, look for a "datas"
 * object, and compare one key's value with "1". Any missing value or error gives false.
 */
package com.bokecc.basic.utils

import android.content.Context
import android.os.Process
import android.text.TextUtils
import android.view.View
import org.json.JSONObject
import java.io.BufferedReader
import java.io.FileReader

object MiscUtils {

    @JvmStatic
    fun disableViewTemporarily(view: View, delayMillis: Int) {
        // The view is both disabled and made unclickable, and both flags are restored together by
        // the posted runnable after delayMillis.
        view.isEnabled = false
        view.isClickable = false
        view.postDelayed(
            {
                view.isEnabled = true
                view.isClickable = true
            },
            delayMillis.toLong())
    }

    // 获取已经 load 的 so 文件列表
    @JvmStatic
    fun getLoadedSoLibs(): Set<String>? {
        try {
            val soset = HashSet<String>()
            // Each line of this process's memory map describes one mapped region, and a library
            // usually appears on several lines, so the HashSet keeps each path once.
            val fileName = "/proc/" + Process.myPid() + "/maps"
            val reader = BufferedReader(FileReader(fileName))
            var line = reader.readLine()
            while (line != null) {
                if (line.endsWith(".so")) {
                    // Keeps the path, which starts at the first "/". For "7f00-7f10 r-xp 0 0 0
                    // /system/lib/libc.so" that is "/system/lib/libc.so".
                    val index = line.indexOf("/")
                    // If a line has no "/", index is -1 and maxOf keeps the whole line.
                    line = line.substring(maxOf(index, 0))
                    soset.add(line)
                }
                line = reader.readLine()
            }
            reader.close()
            // Returns null rather than a partial set when reading fails.
            return soset
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 启动配置中 body_build_top_onoff 是否为 1
     */
    @JvmStatic
    fun isBodyBuildTopOn(context: Context): Boolean {
        var info = AppPrefs.getStart(context)
        try {
            // Returns true only when the string value of datas.body_build_top_onoff equals "1"; a
            // missing key gives an empty string, and an unparseable string lands in the catch,
            // both giving false.
            if (!TextUtils.isEmpty(info) && JSONObject(info).has("datas")) {
                val value = JSONObject(info).optJSONObject("datas").optString("body_build_top_onoff")
                if (value != null && value == "1") {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 启动配置中 dance_head 是否为 1
     */
    @JvmStatic
    fun isDanceHeadOn(context: Context): Boolean {
        var info = AppPrefs.getStart(context)
        try {
            // Same check as isBodyBuildTopOn but for the key "dance_head"; for example,
            // {"datas":{"dance_head":"1"}} gives true and "0" gives false.
            if (!TextUtils.isEmpty(info) && JSONObject(info).has("datas")) {
                val value = JSONObject(info).optJSONObject("datas").optString("dance_head")
                if (value != null && value == "1") {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @JvmStatic
    fun preventRepeatClick(view: View, delayMillis: Int) = disableViewTemporarily(view, delayMillis)
}
