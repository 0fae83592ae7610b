/*
 * Holds one live course entry; only rollcall and icon_state are var, so only these can change
 * after construction.
 */
package com.ixdatia.datasdk.model

/**
 * A plain class, not a data class, so equality is by reference.
 */
class LiveCourseItemData(
    val sid: String? = "",
    val title: String,
    val type: Int,
    val status: Int,
    val duration: String,
    val start_time: String? = "",
    var rollcall: Int = 0,
    val play_url_list: List<String>? = null,
    val course_time: Long = 0,
    /**
     * 0-left 1-right
     */
    var icon_state: Int = 0,
    val tag:String? = "",

    val is_today: Int = 0,
)
