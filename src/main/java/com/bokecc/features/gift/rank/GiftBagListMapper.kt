/*
 * Pulls the gift list out of a bag state; it relies on GiftBagValidFilter running first, because
 * null data throws here.
 */
package com.bokecc.features.gift.rank

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.GiftBagModel
import com.ixdatia.datasdk.model.GiftModel
import io.reactivex.functions.Function

internal object GiftBagListMapper : Function<StateData<Any, GiftBagModel>, List<GiftModel>> {
    override fun apply(t: StateData<Any, GiftBagModel>): List<GiftModel> {
        return t.data!!.list
    }
}
