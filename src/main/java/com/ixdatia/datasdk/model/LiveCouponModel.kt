/*
 * Immutable pair of an optional banner and an optional coupon list, both defaulting to null.
 */
package com.ixdatia.datasdk.model

data class LiveCouponModel(val banner : CounponBanner? = null,
                           val coupons : List<CouponModel>? = null)
