/*
 * Mutable holder with all-nullable strings; `package` is backquoted because it is a Kotlin
 * keyword.
 */
package com.bokecc.dance.app.components

data class WxPayObject(
    var appid: String? = null,
    var partnerid: String? = null,
    var prepayid: String? = null,
    var `package`: String? = null,
    var noncestr: String? = null,
    var timestamp: String? = null,
    var sign: String? = null)
