/*
 * Parameter map preset with a single true flag for web view launches.
 */
package com.bokecc.dance.fragment

class NoCommonParamsMap : HashMap<String, Any>() {
    init {
        put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true)
    }
}
