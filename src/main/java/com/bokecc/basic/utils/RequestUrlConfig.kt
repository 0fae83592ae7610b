/*
 * Supplies key strings: one joins the device signature, a fixed 2 and the app version with pipes,
 * and the other two are fixed names.
 */
package com.bokecc.basic.utils

import com.bokecc.dance.app.DeviceInfo

object RequestUrlConfig {

    @JvmStatic
    fun buildKey(): String {
        return "${DeviceInfo.getSignature()}|2|${DeviceInfo.appVersion}"
    }

    /** 请求地址的key */
    @JvmStatic
    fun getUrlsKey() = "tdapp2019requrls"

    /** 下载地址的key */
    @JvmStatic
    fun getDownloadUrlKey() = "td_download_url"
}
