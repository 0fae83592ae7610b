/*
 * Predicate that passes a stream item only when its StateData's isSingleAction flag is false.
 * Casting an item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveGoodModel
import io.reactivex.functions.Predicate

object GoodListNonEmptyFilter : Predicate<Any> {

    fun isNotEmptyResult(result: StateData<Any, List<LiveGoodModel>>): Boolean {
        return !result.isSingleAction
    }

    override fun test(result: Any): Boolean {
        return isNotEmptyResult(result as StateData<Any, List<LiveGoodModel>>)
    }

}
