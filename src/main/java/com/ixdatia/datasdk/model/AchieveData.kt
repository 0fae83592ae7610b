/*
 * A data holder whose fields all have defaults, so any value that is not given becomes an empty
 * string or zero.
 */
package com.ixdatia.datasdk.model

data class AchieveData(
        val id: String = "",
        val name: String? = "",
        val title : String = "",
        val pop_desc: String? = "",
        val pic: String? = "",
        val receive: Int = 0,
        val bubble_status: Int = 0,
        val h5: String = "")
