/*
 * Predicate that passes a stream item only when its StateData's isSingleAction flag is false. An
 * item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveTopCardModel
import io.reactivex.functions.Predicate

object TopCardNonEmptyFilter : Predicate<Any> {

    fun isTopCardNotFailed(result: StateData<Int, LiveTopCardModel>): Boolean {
        return !result.isSingleAction
    }

    override fun test(result: Any): Boolean {
        return isTopCardNotFailed(result as StateData<Int, LiveTopCardModel>)
    }

}
