/*
 * Passes a rollcall state only when isMultiAction is true; every other state, whatever its data,
 * is dropped before the subscriber sees it.
 */
package com.bokecc.live.course

import com.bokecc.arch.adapter.StateData
import com.bokecc.arch.adapter.StringList
import com.ixdatia.datasdk.model.LiveRollcall
import io.reactivex.functions.Predicate

internal object RollcallFilter : Predicate<StateData<StringList, LiveRollcall>> {

    fun hasRollcall(result: StateData<StringList, LiveRollcall>) = result.isMultiAction

    override fun test(t: StateData<StringList, LiveRollcall>) = this.hasRollcall(t)
}
