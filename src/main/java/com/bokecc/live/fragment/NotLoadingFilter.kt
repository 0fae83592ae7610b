/*
 * Lets through every StateData that is not a single action, so LiveMsgFragment's message
 * subscription never receives single-action states.
 */
package com.bokecc.live.fragment

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.MsgLiveModel
import io.reactivex.functions.Predicate

internal object NotLoadingFilter : Predicate<StateData<Any, MsgLiveModel>> {
    override fun test(it: StateData<Any, MsgLiveModel>): Boolean {
        return isNotLoading(it)
    }

    private fun isNotLoading(s: StateData<Any, MsgLiveModel>) = !s.isSingleAction
}
