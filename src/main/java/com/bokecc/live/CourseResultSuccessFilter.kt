/*
 * Predicate that passes a stream item only when, cast to StateData, its isMultiAction flag is
 * true. An item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveAnchorCouseResp
import io.reactivex.functions.Predicate

object CourseResultSuccessFilter : Predicate<Any> {
    override fun test(result: Any): Boolean {
        return hasCourseResult(result as StateData<Any, LiveAnchorCouseResp>)
    }

    fun hasCourseResult(result: StateData<Any, LiveAnchorCouseResp>): Boolean {
        return result.isMultiAction
    }

}
