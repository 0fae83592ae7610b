/*
 * Accepts only multi-action gift list states whose list is neither null nor empty, so empty
 * responses never reach subscribers.
 */
package com.bokecc.features.gift.rank

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.GiftModel
import io.reactivex.functions.Predicate

internal object GiftListNonEmptyFilter : Predicate<StateData<Any, List<GiftModel>>> {
    override fun test(t: StateData<Any, List<GiftModel>>): Boolean {
        return t.isMultiAction && !t.data.isNullOrEmpty()
    }
}
