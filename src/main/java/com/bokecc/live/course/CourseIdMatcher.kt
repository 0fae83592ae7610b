/*
 * Predicate over activities that is true only for a LiveCourseActivity whose courseId equals the
 * given id. Any other activity yields null, which never equals the non-null id.
 */
package com.bokecc.live.course

import android.app.Activity

/**
 * 判断Activity是否为指定课程的直播课页面
 */
internal class CourseIdMatcher(private val courseId: String) : (Activity) -> Boolean {

    fun matchesCourse(activity: Activity) = (activity as? LiveCourseActivity)?.courseId == courseId

    override fun invoke(activity: Activity) = this.matchesCourse(activity)
}
