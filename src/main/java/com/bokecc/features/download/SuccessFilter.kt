package com.bokecc.features.download

import com.bokecc.dance.app.components.PermissionComponent
import io.reactivex.functions.Predicate

internal object SuccessFilter : Predicate<PermissionComponent.PermissionResult> {

    /**
     * Passes only results with every storage permission granted; other results are dropped.
     */
    override fun test(t: PermissionComponent.PermissionResult): Boolean {
        return t.hasAllStorage()
    }
}
