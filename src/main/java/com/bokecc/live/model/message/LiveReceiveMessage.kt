/*
 * Models one received live-room message as flat, mostly nullable fields, converted to and from
 * JSON by the shared JsonHelper in the companion. The user list stays raw text in tc until getTc
 * parses it.
 */
package com.bokecc.live.model.message

import android.text.TextUtils
import com.bokecc.live.msg.BlackBoard
import com.google.gson.reflect.TypeToken
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.BaseMessage
import com.ixdatia.datasdk.model.LiveBlackMsg
import com.ixdatia.datasdk.model.LiveFamily
import com.ixdatia.datasdk.model.OnlineUser

class LiveReceiveMessage : BaseMessage() {

    //二维码hash值
    var c_i: Long = 0
        /**
         * Readable anywhere, but only this class can assign it.
         */
        private set

    //二维码分享
    var c_p: String? = null

    //跳转链接
    var l: String? = null

    var pic: String? = null

    //时间戳
    var t_s: String? = null

    //昵称颜色
    var n_color: String? = null

    //用户uid
    var uu: String? = null

    var g_c: String? = null

    var suid: String? = null

    //在线人数
    var o_n: String? = null

    //消息状态
    var s: String? = null

    //上头条
    var jinzhu: Int = 0

    var h: String? = null

    var gold: String? = null

    //时间
    var t: String? = null

    //礼物id
    var gid: String? = null

    var user: OnlineUser? = null

    var blacks: List<BlackBoard>? = null

    //主播所在家族
    var fam: LiveFamily? = null

    // Raw JSON of the user list; quoted arrays are unwrapped before parsing
    private var tc: String? = null

    /**
     * Parses tc on each call into a new list, and gives an empty list for null or empty text.
     * Every quote next to a bracket is stripped, not only at the ends: "[{..}]" with outer quotes
     * becomes [{..}]. The result is written back to tc, so later calls have nothing left to strip.
     */
    fun getTc(): List<OnlineUser> {
        val list: MutableList<OnlineUser> = ArrayList<OnlineUser>()
        if (!TextUtils.isEmpty(tc)) {
            tc = tc!!.replace("\"[", "[").replace("]\"", "]")
            list.addAll(JsonHelper.getInstance().fromJson(tc,
                    object : TypeToken<List<OnlineUser>>() {}.type))
        }
        return list
    }

    fun setTc(tc: String?) {
        this.tc = tc
    }

    var c_arr: List<ColorText>? = null

    var vote_id: String? = null

    var c_color: String? = null

    /**
     * Only 1 is true; 0 and any other number are false.
     */
    fun isJinzhu(): Boolean {
        return jinzhu == 1
    }

    var c: String? = null
    var type: String? = null
    var uid: String? = null
    var n: String? = null

    /**
     * Starts at 5 and is passed unchanged into the board message built below.
     */
    var display: Int = 5

    /**
     * Copies the user's uid, h and name, plus display and c; returns null without a user.
     */
    fun getCourseSucMsg(): LiveBlackMsg? {
        if (user == null) return null
        return LiveBlackMsg(user!!.uid, user!!.h, user!!.name, display, c)
    }

    companion object {
        fun toJson(message: LiveReceiveMessage): String? {
            val jsonHelper = JsonHelper.getInstance()
            return jsonHelper.toJson(message)
        }

        fun fromJson(json: String?): LiveReceiveMessage? {
            val jsonHelper = JsonHelper.getInstance()
            return jsonHelper.fromJson(json, LiveReceiveMessage::class.java)
        }
    }
}
