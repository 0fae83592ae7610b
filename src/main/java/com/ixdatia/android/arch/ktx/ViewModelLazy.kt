/*
 * Lazily supplies a BaseComponent of a given class and keeps it in cachedValue, where UnsetMarker
 * means not yet resolved. A new component is created and its onCreate run on first access to
 * value, then reused by that ViewModelLazy. ScopedComponent subclasses are also shared through a
 * companion-level map, so every ViewModelLazy for that class gets the same object.
 */
package com.ixdatia.android.arch.ktx

import androidx.annotation.MainThread
import androidx.collection.ArrayMap
import com.ixdatia.android.arch.component.BaseComponent
import com.ixdatia.android.arch.store.ScopedComponent

class ViewModelLazy<T : BaseComponent>(private val clazz: Class<T>) : Lazy<T> {

    private var cachedValue: Any? = UnsetMarker

    override val value: T
        get() = resolve()

    override fun isInitialized(): Boolean = cachedValue !== UnsetMarker

    private fun resolve(): T {
        val ret = cachedValue
        if (ret !== UnsetMarker) {
            return ret as T
        }
        synchronized(this) {
            val ret2 = cachedValue
            // A second check inside the lock stops two threads that both passed the first check
            // from each creating a component.
            if (ret2 !== UnsetMarker) return ret2 as T
            return obtainViewModel(clazz).apply {
                cachedValue = this
            }
        }
    }

    companion object {
        private val cache: ArrayMap<Class<out BaseComponent>, BaseComponent> = ArrayMap()

        /**
         * [ScopedComponent]的实例按类共享，其他类型每次都新建
         */
        @MainThread
        fun <T : BaseComponent> obtainViewModel(clazz: Class<T>): T {
            // Only here is a component stored in the shared map before onCreate runs.
            if (ScopedComponent::class.java.isAssignableFrom(clazz)) {
                return cache[clazz] as? T
                        ?: clazz.newInstance().apply {
                            cache[clazz] = this
                            onCreate()
                        }
            } else {
                return clazz.newInstance().apply {
                    onCreate()
                }
            }
        }
    }
}
