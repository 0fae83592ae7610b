package com.ixdatia.android.arch.data

import com.ixdatia.android.arch.action.Action
import com.ixdatia.android.arch.action.ActionTracker
import com.ixdatia.android.arch.store.Reducer
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A reducer that maps each action's state through mapper and emits the result to its observers.
 * checkLogin is only kept.
 */
open class ActionReducer<T, R>(val checkLogin: Boolean, private val mapper: (ActionTracker<Any>) -> R) : Reducer {
    private val subject = PublishSubject.create<R>()

    @Suppress("UNCHECKED_CAST")
    override fun reduce(action: Action<*, *>) {
        subject.onNext(mapper(ActionTracker(action.state as com.ixdatia.android.arch.action.ActionAsync<Any>, action.request)))
    }

    fun observe(): Observable<R> = subject.hide()
}
