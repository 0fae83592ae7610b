/*
 * RxJava predicate passing an upgrade state item only when its isMultiAction flag is set; items
 * that are not StateData make the cast throw.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveUpgrade

import io.reactivex.functions.Predicate

internal object UpgradeFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = hasUpgrade(t as StateData<Any, LiveUpgrade>)

    fun hasUpgrade(state: StateData<Any, LiveUpgrade>): Boolean = state.isMultiAction
}
