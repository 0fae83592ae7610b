/*
 * Predicate that passes a stream item only when its StateData's isSingleAction flag is false. An
 * item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveSource
import io.reactivex.functions.Predicate

object LiveSourceNonEmptyFilter : Predicate<Any> {

    fun isLiveSourceValid(result: StateData<Any, LiveSource>): Boolean {
        return !result.isSingleAction
    }

    override fun test(result: Any): Boolean {
        return isLiveSourceValid(result as StateData<Any, LiveSource>)
    }

}
