package com.ixdatia.datasdk.model

/**
 * Wraps an optional OpenCourseModel list, null when none is given.
 */
data class LiveOpenCourseModel(val list: List<com.ixdatia.datasdk.model.OpenCourseModel>? = null)
