/*
 * Holds one study entry's text fields, all nullable and defaulting to null. Only type and
 * start_time_s are var, so they can change after creation.
 */
package com.ixdatia.datasdk.model

data class HomeStudyItem(
        val id: String? = null,
        var type: String? = null,
        val title: String? = null,
        val pic: String? = null,
        val uid: String? = null,
        val vid: String? = null,
        val pic_title: String? = null,
        val name: String? = null,
        val avatar: String? = null,
        var start_time_s: String? = null,
        val study_num: String? = null
)
