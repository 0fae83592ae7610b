/*
 * Returns the state's gift list as is; in giftListFlow it runs after GiftListNonEmptyFilter, so
 * the list is never empty there.
 */
package com.bokecc.features.gift.rank

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.GiftModel
import io.reactivex.functions.Function

internal object GiftListMapper : Function<StateData<Any, List<GiftModel>>, List<GiftModel>?> {
    override fun apply(t: StateData<Any, List<GiftModel>>): List<GiftModel>? {
        return t.data
    }
}
