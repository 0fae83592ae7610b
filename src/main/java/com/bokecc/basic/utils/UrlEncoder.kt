/*
 * Form-encodes strings with java.net.URLEncoder, so a space becomes +; null, empty input and an
 * unknown charset all yield an empty string.
 */
package com.bokecc.basic.utils

import java.net.URLEncoder

/**
 * url 编码
 */
object UrlEncoder {

    /**
     * url编码 - UTF-8
     */
    @JvmStatic
    fun encode(s: String) = encode(s, "UTF-8")

    /**
     * url编码
     */
    @JvmStatic
    fun encode(s: String?, charset: String): String {
        var encodedStr = ""
        if (!s.isNullOrEmpty()) {
            try {
                encodedStr = URLEncoder.encode(s, charset)
            } catch (e: Exception) {
            }
        }
        return encodedStr
    }
}
