package com.bokecc.features.gift.balance

import com.ixdatia.datasdk.model.BalanceModel

interface GiftBalanceApi {

    fun sendGift(uid: String, giftId: String, num: Int, callback: BalanceCallback)

    fun sendFlower(uid: String, giftId: String, num: Int, callback: BalanceCallback)

    fun release()

    interface BalanceCallback {
        // balance is non-null, so every result carries a model whatever its code.
        fun onResult(code: Int, balance: BalanceModel)
    }
}
