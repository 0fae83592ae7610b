package com.ixdatia.android.arch.store

import com.ixdatia.android.arch.component.BaseComponent

/**
 * A component shared by all users of its class (ViewModelLazy keeps one per class); onInit runs
 * when it is first made.
 */
open class ScopedComponent : BaseComponent() {
    override fun onCreate() {
        onInit()
    }

    open fun onInit() {
    }
}
