/*
 * Lets a gift bag state through only when it is a multi-action result whose data holds a non-null
 * list.
 */
package com.bokecc.features.gift.rank

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.GiftBagModel
import io.reactivex.functions.Predicate

internal object GiftBagValidFilter : Predicate<StateData<Any, GiftBagModel>> {
    override fun test(t: StateData<Any, GiftBagModel>): Boolean {
        return t.isMultiAction && t.data?.list != null
    }
}
