/*
 * Predicate that passes a stream item only when its StateData's isMultiAction flag is true. An
 * item that is not a StateData throws ClassCastException.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveUpgrade
import io.reactivex.functions.Predicate

object UpgradeSuccessFilter : Predicate<Any> {

    fun isUpgradeAvailable(result: StateData<Any, LiveUpgrade>): Boolean {
        return result.isMultiAction
    }

    override fun test(result: Any): Boolean {
        return isUpgradeAvailable(result as StateData<Any, LiveUpgrade>)
    }

}
