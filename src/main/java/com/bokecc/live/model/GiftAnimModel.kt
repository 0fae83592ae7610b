/*
 * Wraps a nullable GiftModel with mutable sender, count and image fields.
 */
package com.bokecc.live.model

import com.ixdatia.datasdk.model.GiftModel

data class GiftAnimModel (val giftModel: GiftModel?,
    var userId: String? = null,
    var name: String? = null,
    var num: Int = 0,
    var avatar: String? = null,
    var giftId: String? = null,
    var description: String? = null,
    var type: String? = "1",
    var imageUrl: String? = null,
    var isJinzhu: Boolean = false) {

    /**
     * Only type "2" counts; the default "1" and null give false.
     */
    fun isAnim(): Boolean = type == "2"

}
