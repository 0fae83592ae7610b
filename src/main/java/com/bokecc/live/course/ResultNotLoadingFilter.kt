/*
 * Passes a state only when isSingleAction is false, the same test NotLoadingFilter applies to the
 * same type.
 */
package com.bokecc.live.course

import com.bokecc.arch.adapter.StateData
import io.reactivex.functions.Predicate

internal object ResultNotLoadingFilter : Predicate<StateData<Any, Any>> {

    fun isNotLoading(result: StateData<Any, Any>) = !result.isSingleAction

    override fun test(t: StateData<Any, Any>) = this.isNotLoading(t)
}
