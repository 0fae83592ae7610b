/*
 * RxJava predicate passing a top-card state item only when its isSingleAction flag is false; items
 * that are not StateData make the cast throw.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveTopCardModel

import io.reactivex.functions.Predicate

internal object NoTopCardFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = hasNoTopCard(t as StateData<Int, LiveTopCardModel>)

    fun hasNoTopCard(state: StateData<Int, LiveTopCardModel>): Boolean = !state.isSingleAction
}
