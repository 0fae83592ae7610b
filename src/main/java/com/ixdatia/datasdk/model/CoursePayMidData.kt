/*
 * Holds course purchase details: prices as strings, contact fields, and the Int flags is_buy,
 * no_sale and op_type, which default to 0. course_id is the only non-nullable String.
 */
package com.ixdatia.datasdk.model

class CoursePayMidData(
    val course_id: String = "",
    val title: String? = "",
    val original_price: String? = "",
    val discount_price: String? = "",
    val avatar: String? = "",
    val mobile: String? = "",
    val is_buy: Int = 0,
    val no_sale: Int = 0,
    val op_type: Int = 0,
    val label: String? = "",
    val label_url: String? = ""
)
