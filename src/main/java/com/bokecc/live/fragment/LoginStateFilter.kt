/*
 * Lets a permission result through only when its hasAllStorage() is true; it gates
 * LiveMsgFragment's save-picture subscription.
 */
package com.bokecc.live.fragment

import com.bokecc.dance.app.components.PermissionComponent
import io.reactivex.functions.Predicate

internal object LoginStateFilter : Predicate<PermissionComponent.PermissionResult> {
    override fun test(it: PermissionComponent.PermissionResult): Boolean {
        return isLoggedIn(it)
    }

    private fun isLoggedIn(c: PermissionComponent.PermissionResult) = c.hasAllStorage()
}
