package com.bokecc.dance.ads.view

import com.ixdatia.datasdk.model.AdDataInfo

/**
 * Values are fixed at construction; the UA flag is "1" when ixdatia_ua is true, otherwise "2",
 * never empty.
 */
class AdWebExtras2(private val ad: AdDataInfo) :
    HashMap<String, Any>() {
    init {
        // 取消通用参数
        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true)
        // UA参数
        put("EXTRA_WEBVIEW_TD_UA_PARAM", if (ad.ixdatia_ua) "1" else "2")
    }
}
