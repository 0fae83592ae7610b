/*
 * Passes a state only when isSingleAction is false; CourseAchieveDialog applies it to the reminder
 * action stream.
 */
package com.bokecc.live.course

import com.bokecc.arch.adapter.StateData
import io.reactivex.functions.Predicate

internal object NotLoadingFilter : Predicate<StateData<Any, Any>> {

    fun isNotLoading(result: StateData<Any, Any>) = !result.isSingleAction

    override fun test(t: StateData<Any, Any>) = this.isNotLoading(t)
}
