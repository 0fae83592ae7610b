/*
 * Rejects any StateData whose isSingleAction flag is set and passes the rest. An item that is not
 * a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import io.reactivex.functions.Predicate

object NonFailedResultFilter : Predicate<Any> {

    fun isNotFailed(result: StateData<Any, Any>): Boolean {
        return !result.isSingleAction
    }

    override fun test(result: Any): Boolean {
        return isNotFailed(result as StateData<Any, Any>)
    }

}
