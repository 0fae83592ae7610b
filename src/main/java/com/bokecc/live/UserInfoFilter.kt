/*
 * RxJava predicate passing a user-info state item only when its isMultiAction flag is true; items
 * that are not StateData make the cast throw.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.SimpleUserInfo

import io.reactivex.functions.Predicate

internal object UserInfoFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = hasUserInfo(t as StateData<Any, SimpleUserInfo>)

    fun hasUserInfo(state: StateData<Any, SimpleUserInfo>): Boolean = state.isMultiAction
}
