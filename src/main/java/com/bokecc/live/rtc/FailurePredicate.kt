/*
 * Lets an RxJava stream pass only StateData items whose isMultiAction flag is set.
 */
package com.bokecc.live.rtc

import com.bokecc.arch.adapter.StateData
import io.reactivex.functions.Predicate

internal object FailurePredicate : Predicate<StateData<Any, Any>> {
    override fun test(it: StateData<Any, Any>) = it.isMultiAction
}
