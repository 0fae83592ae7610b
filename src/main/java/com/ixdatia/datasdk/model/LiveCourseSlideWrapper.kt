/*
 * Wraps a nullable slide list whose default is null, not empty.
 */
package com.ixdatia.datasdk.model

data class LiveCourseSlideWrapper(
    val list: List<LiveCourseSlide>? = null)
