/*
 * Passes permission results only when hasAllCalendar is true, the same test
 * CalendarPermissionFilter applies.
 */
package com.bokecc.live.course

import com.bokecc.dance.app.components.PermissionComponent.PermissionResult
import io.reactivex.functions.Predicate

internal object PermissionFilter : Predicate<PermissionResult> {

    fun isGranted(result: PermissionResult) = result.hasAllCalendar()

    override fun test(t: PermissionResult) = this.isGranted(t)
}
