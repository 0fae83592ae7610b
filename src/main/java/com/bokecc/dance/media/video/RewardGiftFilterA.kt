/*
 * RxJava predicate on reward-gift state data. Both test and hasGift pass an item exactly when its
 * isMultiAction() returns true.
 */
package com.bokecc.dance.media.video

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.VideoRewardGift
import io.reactivex.functions.Predicate

object RewardGiftFilterA : Predicate<StateData<Pair<String, String>, VideoRewardGift>> {

    override fun test(t: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
        return hasGift(t)
    }

    fun hasGift(it: StateData<Pair<String, String>, VideoRewardGift>): Boolean {
        return it.isMultiAction()
    }

}
