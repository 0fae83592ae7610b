package com.ixdatia.android.arch.rx

import com.ixdatia.android.arch.action.Action
import com.ixdatia.android.arch.action.ActionAsync
import com.ixdatia.android.arch.action.ActionTracker
import com.ixdatia.android.arch.store.Reducer
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * A reducer that maps each action's state through mapper and emits the result; with ensure, a
 * new observer first gets the latest result.
 */
open class ActionTransformer<T, R>(ensure: Boolean, private val mapper: (ActionTracker<Any>) -> R) : Reducer {
    private val subject: Subject<R> = if (ensure) BehaviorSubject.create() else PublishSubject.create()

    @Suppress("UNCHECKED_CAST")
    override fun reduce(action: Action<*, *>) {
        subject.onNext(mapper(ActionTracker(action.state as ActionAsync<Any>, action.request)))
    }

    fun observe(): Observable<R> = subject.hide()
}
