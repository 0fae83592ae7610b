/*
 * RxJava predicate passing a coupon state item only when its isMultiAction flag is set; items that
 * are not StateData make the cast throw.
 */
package com.bokecc.live

import com.bokecc.arch.adapter.StateData
import com.ixdatia.datasdk.model.LiveCouponModel

import io.reactivex.functions.Predicate

internal object CouponFilter : Predicate<Any> {
    override fun test(t: Any): Boolean = hasCoupon(t as StateData<Any, LiveCouponModel>)

    fun hasCoupon(state: StateData<Any, LiveCouponModel>): Boolean = state.isMultiAction
}
