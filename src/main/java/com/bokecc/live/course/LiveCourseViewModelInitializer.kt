/*
 * Factory lambda that returns the LiveCourseViewModel scoped to the given activity, found by the
 * same lookup CourseAchieveDialog uses.
 */
package com.bokecc.live.course

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

class LiveCourseViewModelInitializer(private val activity: FragmentActivity) : () -> ViewModel {

    override fun invoke(): ViewModel = ViewModelProviders.of(activity).get(LiveCourseViewModel::class.java)
}
