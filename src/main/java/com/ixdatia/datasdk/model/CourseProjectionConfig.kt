/*
 * Holds projection settings. format defaults to "flv" and allow_live_course_record defaults to 0.
 */
package com.ixdatia.datasdk.model

class CourseProjectionConfig(
    val format:String? = "flv",
    val allow_live_course_record:Int = 0
)
