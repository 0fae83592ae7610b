/*
 * RxJava predicate passing a rollcall state item only when its isMultiAction flag is true; items
 * that are not StateData make the unchecked cast throw.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.bokecc.arch.adapter.StringList
import com.ixdatia.datasdk.model.LiveRollcall

import io.reactivex.functions.Predicate

internal object RollcallFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = hasRollcall(t as StateData<StringList, LiveRollcall>)

    fun hasRollcall(state: StateData<StringList, LiveRollcall>): Boolean = state.isMultiAction
}
