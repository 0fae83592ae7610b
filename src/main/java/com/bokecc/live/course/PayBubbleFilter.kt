/*
 * Passes a pay-bubble state only when isMultiAction is true, so states without that flag never
 * reach the subscriber.
 */
package com.bokecc.live.course

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.PayBubbleData
import io.reactivex.functions.Predicate

internal object PayBubbleFilter : Predicate<StateData<Any, PayBubbleData>> {

    fun hasPayBubble(result: StateData<Any, PayBubbleData>) = result.isMultiAction

    override fun test(t: StateData<Any, PayBubbleData>) = this.hasPayBubble(t)
}
