/*
 * Holds one gift-send record: the sender's uid, name, avatar and level, plus the gift image, count
 * and date, all nullable.
 */
package com.ixdatia.datasdk.model

data class GiftSendList(
        val uid: Int? = null,
        val name: String? = null,
        val avatar: String? = null,
        val level: String? = null,
        val gift_png: String? = null,
        val gift_nums: String? = null,
        val send_date: String? = null,
) {
}
