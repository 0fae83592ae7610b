package com.ixdatia.android.arch.action

import io.reactivex.disposables.Disposable

/**
 * Keeps the subscriptions of running actions by name, so they can be found and cancelled
 * together (e.g. when a ViewModel is cleared). A new action under a name cancels the older one.
 */
class ActionHolder {
    private val actions = LinkedHashMap<String, Disposable>()

    @Synchronized
    fun hold(name: String, disposable: Disposable) {
        actions.put(name, disposable)?.dispose()
    }

    @Synchronized
    fun findAction(name: String): Disposable? = actions[name]?.takeUnless { it.isDisposed }

    @Synchronized
    fun release(name: String, disposable: Disposable) {
        if (actions[name] === disposable) {
            actions.remove(name)
        }
    }

    @Synchronized
    fun cancelAll() {
        actions.values.forEach { it.dispose() }
        actions.clear()
    }
}
