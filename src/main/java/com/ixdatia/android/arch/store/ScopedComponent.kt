package com.ixdatia.android.arch.store

import com.ixdatia.android.arch.action.Action
import com.ixdatia.android.arch.component.BaseComponent
import java.util.concurrent.ConcurrentHashMap

/**
 * A component shared by all users of its class (ViewModelLazy keeps one per class); onInit runs
 * when it is first made. It registers reducers by action type; [dispatch] hands an action to the
 * reducer of its type (e.g. as an ActionExecutor's dispatcher).
 */
open class ScopedComponent : BaseComponent() {
    override fun onCreate() {
        onInit()
    }

    open fun onInit() {
    }

    protected fun registerReducers(vararg typedReducers: Pair<Int, Reducer>) {
        typedReducers.forEach { (type, reducer) -> reducers[type] = reducer }
    }

    companion object {
        private val reducers = ConcurrentHashMap<Int, Reducer>()

        @JvmStatic
        fun dispatch(type: Int, action: Action<*, *>) {
            reducers[type]?.reduce(action)
        }
    }
}
