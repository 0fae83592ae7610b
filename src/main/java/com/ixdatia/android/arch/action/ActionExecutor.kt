package com.ixdatia.android.arch.action

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * Runs a request (a Single or an Observable) as an action: the dispatcher gets Loading first,
 * then Success with each value, or Fail with the error.
 */
class ActionExecutor<P, T> private constructor() {

    var index: Int = -1
    var name: String? = null
    var source: Any? = null
    var payload: P? = null
    var dispatcher: ((Action<*, *>) -> Unit)? = null
    var holder: ActionHolder? = null

    fun execute(): Disposable {
        @Suppress("UNCHECKED_CAST")
        val observable: Observable<T> = when (val s = source) {
            is Single<*> -> (s as Single<T>).toObservable()
            is Observable<*> -> s as Observable<T>
            else -> throw IllegalArgumentException("source must be a Single or an Observable")
        }
        dispatch(Action<P, T>(name, index, payload, Loading(payload), null, observable))
        val key = name ?: "action$index"
        var disposable: Disposable? = null
        disposable = observable.subscribe({
            dispatch(Action(name, index, payload, Success(payload, it), it, observable))
        }, {
            dispatch(Action<P, T>(name, index, payload, Fail(payload, it), null, observable))
            disposable?.let { d -> holder?.release(key, d) }
        }, {
            disposable?.let { d -> holder?.release(key, d) }
        })
        if (!disposable.isDisposed) {
            holder?.hold(key, disposable)
        }
        return disposable
    }

    private fun dispatch(action: Action<P, T>) {
        dispatcher?.invoke(action)
    }

    companion object {
        @JvmStatic
        fun <P, T> create(block: ActionExecutor<P, T>.() -> Unit): ActionExecutor<P, T> =
            ActionExecutor<P, T>().apply(block)
    }
}
