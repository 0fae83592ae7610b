/*
 * Filter passing each StateData whose isSingleAction() returns false; AddOpenCourseDialog uses it.
 */
package com.bokecc.live.dialog

import com.bokecc.arch.adapter.StateData
import io.reactivex.functions.Predicate

internal object ResultPredicate : Predicate<StateData<Any, Any>> {
    override fun test(t: StateData<Any, Any>): Boolean {
        return !t.isSingleAction()
    }
}
