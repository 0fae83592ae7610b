package com.bokecc.features.gift.rank

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.VideoRewardGift
import io.reactivex.functions.Predicate
import kotlin.Pair

/**
 * Passes video-gift-sent states only when they are multi-action and carry a gift, so the view
 * model's handler can unwrap it with !!.
 */
internal object VideoGiftPresentFilter : Predicate<StateData<Pair<String, String>, VideoRewardGift>> {
    override fun test(t: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
        return t.isMultiAction && t.data != null
    }
}
