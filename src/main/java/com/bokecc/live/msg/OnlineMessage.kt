/*
 * Carries the online count and room totals, and parses the raw tc text into users when first
 * needed.
 */
package com.bokecc.live.msg

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.OnlineUser

data class OnlineMessage(
        val o_n: Int = 0,
        val total_gold_coin: Int = 0,
        val t_p: Int = 0,
        val l_st: Int = 0,
        val tc: String? = null
) {
    /**
     * Parsed only on first read, then cached. Empty tc or a failed parse yields an empty list, and
     * the error is printed, not thrown.
     */
    val tcs: List<OnlineUser> by lazy {
        val list: ArrayList<OnlineUser> = ArrayList()
        if (!TextUtils.isEmpty(tc)) {
            runCatching {
                list.addAll(JsonHelper.getInstance().fromJson<List<OnlineUser>>(tc, object : TypeToken<List<OnlineUser>>() {}.type))
            }.onFailure { it.printStackTrace() }
        }
        list
    }
}
