/*
 * Passes only multi-action flower-rank states that carry data, so the view model's flower handler
 * can unwrap the model with !!.
 */
package com.bokecc.features.gift.rank

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.VideoFlowerRankModel
import io.reactivex.functions.Predicate
import kotlin.Pair

internal object FlowerRankPresentFilter : Predicate<StateData<Pair<String, Int>, VideoFlowerRankModel>> {
    override fun test(t: StateData<Pair<String, Int>, VideoFlowerRankModel>): Boolean {
        return t.isMultiAction && t.data != null
    }
}
