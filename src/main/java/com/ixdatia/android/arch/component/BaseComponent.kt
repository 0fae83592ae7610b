package com.ixdatia.android.arch.component

/**
 * A component made by ViewModelLazy; onCreate runs once after it is made.
 */
open class BaseComponent {
    open fun onCreate() {
    }
}
