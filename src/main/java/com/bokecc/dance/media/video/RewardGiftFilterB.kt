/*
 * RxJava predicate on reward-gift state data that passes an item only when isMultiAction() is
 * true. test simply delegates to hasGiftCompleted.
 */
package com.bokecc.dance.media.video

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.VideoRewardGift
import io.reactivex.functions.Predicate

object RewardGiftFilterB : Predicate<StateData<Pair<String, String>, VideoRewardGift>> {

    override fun test(t: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
        return hasGiftCompleted(t)
    }

    fun hasGiftCompleted(it: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
        return it.isMultiAction()
    }

}
