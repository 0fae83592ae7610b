/*
 * Immutable record of four nullable strings, start_time included, all defaulting to null.
 */
package com.ixdatia.datasdk.model

data class OpenCourseModel(
    val id: String? = null,
    val uid: String? = null,
    val title: String? = null,
    val start_time: String? = null
) {
}
