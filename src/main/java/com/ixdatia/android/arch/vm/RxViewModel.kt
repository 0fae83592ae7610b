package com.ixdatia.android.arch.vm

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * A ViewModel whose subscriptions are disposed when it is cleared.
 */
open class RxViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    protected fun autoDispose(disposable: Disposable) {
        disposables.add(disposable)
    }

    @JvmName("autoDisposeThis")
    protected fun Disposable.autoDispose() {
        disposables.add(this)
    }

    /** Subscribes for the lifetime of the view model. */
    protected fun <T> observe(observable: Observable<T>, consumer: Consumer<in T>) {
        disposables.add(observable.subscribe(consumer))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
