/*
 * Describes one video under a course label: its ids, title, picture, name, avatar and a good
 * count.
 */
package com.ixdatia.datasdk.model

class CourseLabelVideoItem(
    val vid: String? = "",
    val title: String? = "",
    val pic: String? = "",
    val uid: String? = "",
    val name: String? = "",
    val avatar: String? = "",
    val good: Int = 0
)
