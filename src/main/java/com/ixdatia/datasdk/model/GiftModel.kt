/*
 * Holds one gift's fields. Gson fills bigPng from the big_png key, and the helpers read the type
 * and shou codes and build an animation file name.
 */
package com.ixdatia.datasdk.model

import com.google.gson.annotations.SerializedName
import com.ixdatia.datasdk.utils.MD5Utils

data class GiftModel(
        var id: String = "",
        var name: String? = null,
        var label: String? = null,
        var label_color: String? = null,
        var gold: String? = "0",
        var bat: String? = null,
        var png: String? = null,
        @SerializedName("big_png") var bigPng: String? = null,
        var unit: String? = null,
        var isSelect: Boolean = false,
        var type: String = "1",//1普通礼物  2立即播放动画礼物
        var svga: String? = null,//动画名字
        var num: String? = null,
        val shou: String? = "1",//1普通礼物 4红包
        var priority: String? = null,
) {

    // 立即播放动画的礼物
    fun isAnim(): Boolean {
        // Compares exact strings, so the default "1" returns false.
        return type == "2"
    }

    fun getSvgaName(): String {
       // Null or empty svga gives an empty string; otherwise it returns the MD5Utils.getMD5 result
       // of svga with .svga appended.
       return if (svga.isNullOrEmpty()) "" else MD5Utils.getMD5(svga!!) + ".svga"
    }

    // 红包礼物
    fun isRedPacket(): Boolean {
        return shou == "4"
    }
}
