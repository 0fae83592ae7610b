/*
 * RxJava predicate that passes only rollcall StateData updates that report success, so subscribers
 * read result and data only from successful states.
 */
package com.bokecc.live.course

import com.bokecc.arch.adapter.StateData
import com.bokecc.arch.adapter.StringList
import com.ixdatia.datasdk.model.LiveRollcall
import io.reactivex.functions.Predicate

internal object RollcallFilter : Predicate<StateData<StringList, LiveRollcall>> {
    override fun test(it: StateData<StringList, LiveRollcall>): Boolean {
        return isSuccess(it)
    }

    fun isSuccess(it: StateData<StringList, LiveRollcall>): Boolean {
        return it.isSuccess()
    }
}
