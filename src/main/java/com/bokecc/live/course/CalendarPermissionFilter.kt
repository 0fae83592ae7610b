/*
 * Passes only permission results for which hasAllCalendar is true; CourseAchieveDialog filters its
 * permission stream with it.
 */
package com.bokecc.live.course

import com.bokecc.dance.app.components.PermissionComponent.PermissionResult
import io.reactivex.functions.Predicate

internal object CalendarPermissionFilter : Predicate<PermissionResult> {

    override fun test(t: PermissionResult): Boolean = t.hasAllCalendar()
}
