/*
 * Turns tag parameters carried in a URL into tracking events. Both report methods skip silently
 * unless the URL has its event key and a tdlog_p_source value. The event is built from the
 * caller's map, event_id, p_source, a p_dateid taken from a non-empty sid, and every tdlog_key_
 * parameter with the prefix cut off. Later parts win when keys clash.
 */
package com.bokecc.dance.serverlog

import android.net.Uri

/**
 * 前端标签上报
 */
object TdLogTracker {

    private var keyPrefix = "tdlog_key_"

    /**
     * 上报View标签
     */
    @JvmStatic
    @JvmOverloads
    fun reportView(data: String?, maps: Map<String, String> = emptyMap()) {
        if (data == null) return
        val uri = Uri.parse(data)
        val event_id = uri.getQueryParameter("tdlog_p_view_key") ?: return
        val p_source = uri.getQueryParameter("tdlog_p_source") ?: return
        val p_dateid = uri.getQueryParameter("sid")
        val map = (maps + arrayOf(
            "event_id" to event_id,
            "p_source" to p_source
        ).toMap()).toMutableMap()
        if (p_dateid != null && p_dateid.isNotEmpty()) {
            map["p_dateid"] = p_dateid
        }
        // For example, ?tdlog_p_view_key=v1&tdlog_p_source=home&sid=9&tdlog_key_pos=3 yields
        // {event_id=v1, p_source=home, p_dateid=9, pos=3}.
        EventLog.sendEvent(map + extractKeyParams(uri))
    }

    /**
     * 上报点击标签
     */
    @JvmStatic
    @JvmOverloads
    fun reportClick(data: String?, maps: Map<String, String> = emptyMap()) {
        if (data == null) return
        val uri = Uri.parse(data)
        val event_id = uri.getQueryParameter("tdlog_p_click_key") ?: return
        val p_source = uri.getQueryParameter("tdlog_p_source") ?: return
        val p_dateid = uri.getQueryParameter("sid")
        val map = (maps + arrayOf(
            "event_id" to event_id,
            "p_source" to p_source
        ).toMap()).toMutableMap()
        if (p_dateid != null && p_dateid.isNotEmpty()) {
            map["p_dateid"] = p_dateid
        }
        EventLog.sendEvent(map + extractKeyParams(uri))
    }

    // 如果存在tdlog_key_这个开头的标识,则截取后拼进data里
    fun extractKeyParams(uri: Uri?): Map<String, String> {
        // A null URI gives an empty map, and a parameter without a value maps to an empty string.
        return uri?.queryParameterNames?.filter { it.startsWith(keyPrefix) }
            ?.map {
                Pair(it.substring(keyPrefix.length), uri.getQueryParameter(it) ?: "")
            }?.fold(mutableMapOf<String, String>()) { map, pair ->
                map.apply {
                    put(
                        pair.first,
                        pair.second
                    )
                }
            } ?: emptyMap()
    }
}
