package com.ixdatia.android.arch.store

import com.ixdatia.android.arch.action.Action

/**
 * Takes the actions dispatched under the type it is registered for.
 */
interface Reducer {
    fun reduce(action: Action<*, *>)
}
