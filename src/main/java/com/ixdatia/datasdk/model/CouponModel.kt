/*
 * Describes one coupon with string-typed fields. received is its only var, so it can change after
 * construction.
 */
package com.ixdatia.datasdk.model

data class CouponModel(
    val coupon_id:String? = null,
    val title:String? = null,
    val preferential_type:String? = null,
    val value:String? = null,
    val discount:String? = null,
    val condition:String? = null,
    var received:Int = 0
)
