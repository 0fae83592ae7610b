/*
 * Describes one product shown in a live room, with prices kept as strings and its source as an Int
 * code.
 */
package com.ixdatia.datasdk.model

/**
 * Every property is mutable and defaulted.
 */
data class LiveGoodModel(
    var id: String? = null,
    var item_id: String? = null,
    var title: String? = null,
    var price: String? = null,//卖家价格
    var origin: String? = null,
    var salesman_item_price: String? = null,//兼容小助手讲解
    var image: String? = null,
    var detail_url: String? = null,
    var is_top: Int = 0,
    var position: Int = 0,
    var source: Int = 0 //商品来源(1=直播公会;2淘宝;3保险)
)
