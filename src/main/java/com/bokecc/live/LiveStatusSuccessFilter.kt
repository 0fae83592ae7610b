/*
 * Predicate that passes a stream item only when its StateData's isMultiAction flag is true. An
 * item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveStatusModel
import io.reactivex.functions.Predicate

object LiveStatusSuccessFilter : Predicate<Any> {

    fun isLiveStatusOk(result: StateData<Any, LiveStatusModel>): Boolean {
        return result.isMultiAction
    }

    override fun test(result: Any): Boolean {
        return isLiveStatusOk(result as StateData<Any, LiveStatusModel>)
    }

}
