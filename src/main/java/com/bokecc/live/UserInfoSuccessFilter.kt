/*
 * Predicate that passes a stream item only when its StateData's isMultiAction flag is true. An
 * item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.SimpleUserInfo
import io.reactivex.functions.Predicate

object UserInfoSuccessFilter : Predicate<Any> {

    fun isUserInfoOk(result: StateData<Any, SimpleUserInfo>): Boolean {
        return result.isMultiAction
    }

    override fun test(result: Any): Boolean {
        return isUserInfoOk(result as StateData<Any, SimpleUserInfo>)
    }

}
