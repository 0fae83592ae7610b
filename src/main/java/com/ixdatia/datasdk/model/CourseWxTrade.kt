/*
 * Plain class, not a data class, so no generated equals, copy or toString.
 */
package com.ixdatia.datasdk.model

class CourseWxTrade(
    val appid: String = "",
    val partnerid: String = "",
    val prepayid: String = "",
    val `package`: String = "",
    val noncestr: String = "",
    val timestamp: Long = 0,
    val sign: String = ""
)
