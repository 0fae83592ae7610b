/*
 * Course title and count, with a required, non-null list of strings.
 */
package com.ixdatia.datasdk.model

data class LiveAnchorCourse (
    val title: String? = null,
    val num: Int = 0,
    val list: List<String>
)
