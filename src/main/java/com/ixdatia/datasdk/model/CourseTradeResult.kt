/*
 * Course trade result whose fields all default to zero or empty.
 */
package com.ixdatia.datasdk.model

data class CourseTradeResult(
        val pay_id: Int = 0,
        val send_gift: Int = 0,
        val h5_address_url: String = "",
        val is_buy: Int = 0
)
