/*
 * Pairs a coupon banner with a product list; either may be null.
 */
package com.ixdatia.datasdk.model

data class LiveGoodViewerModel(
    val coupon_banner: String? = null,
    val goods: List<com.ixdatia.datasdk.model.LiveGoodModel>? = null
)
