/*
 * Holds one item record in a data class; every field has a default, so callers can set any subset
 * by name.
 */
package com.ixdatia.datasdk.model

/**
 * item_type defaults to 1, while is_top, position and source default to 0.
 */
data class TopItemModel(
    val type: String?=null,
    val title: String? = null,
    val vid: String? = null,
    var item_type: Int = 1,
    var id: String? = null,
    var item_id: String? = null,
    var price: String? = null,
    var origin: String? = null,
    var salesman_item_price: String? = null,
    var image: String? = null,
    var detail_url: String? = null,
    var is_top: Int = 0,
    var position: Int = 0,
    var source: Int = 0


)
