package com.bokecc.features.gift.balance

import com.ixdatia.datasdk.model.BalanceModel

interface GiftBalanceApi {

    fun sendGift(uid: String, giftId: String, num: Int, callback: BalanceCallback)

    fun sendFlower(uid: String, giftId: String, num: Int, callback: BalanceCallback)

    fun release()

    interface BalanceCallback {
        // balance is null when a failed request gave no model.
        fun onResult(code: Int, balance: BalanceModel?)
    }
}
