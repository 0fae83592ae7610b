/*
 * Predicate that passes a stream item only when its StateData's isSingleAction flag is false. An
 * item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import io.reactivex.functions.Predicate

object PairResultNonFailedFilter : Predicate<Any> {

    fun isPairResultNotFailed(result: StateData<Pair<String, Boolean>, Any>): Boolean {
        return !result.isSingleAction
    }

    override fun test(result: Any): Boolean {
        return isPairResultNotFailed(result as StateData<Pair<String, Boolean>, Any>)
    }

}
