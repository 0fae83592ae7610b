package com.ixdatia.android.arch.action

import com.ixdatia.android.arch.store.Reducer
import com.ixdatia.android.arch.store.ScopedComponent
import io.reactivex.disposables.Disposable

/*
 * The other builder forms callers write for an [ActionExecutor]: each names the action, gives the
 * request (a Single or an Observable), the reducer that gets its states, the holder that keeps it
 * and the param that travels with it.
 */

private fun <P, T> executeAction(name: String?, request: Any?, param: P?, reducer: Reducer?, holder: ActionHolder?): Disposable =
    ActionExecutor.create<P, T> {
        this.name = name
        this.source = request
        this.payload = param
        this.dispatcher = reducer?.let { it::reduce }
        this.holder = holder
    }.execute()

/** buildAction { target = ...; key = ...; call = ...; extra = ... }.execute() */
class ActionBuilder<P, T> {
    var target: Reducer? = null
    var key: String? = null
    var call: Any? = null
    var extra: P? = null

    fun execute(): Disposable = executeAction<P, T>(key, call, extra, target, null)
}

fun <P, T> buildAction(block: ActionBuilder<P, T>.() -> Unit): ActionBuilder<P, T> = ActionBuilder<P, T>().apply(block)

/** execute { param(key); resultLiveData(reducer); actionHelper(holder); observable(request) }.start() */
class ActionStarter<P, T> {
    private var key: String? = null
    private var request: Any? = null
    private var reducer: Reducer? = null
    private var holder: ActionHolder? = null

    fun param(key: String) { this.key = key }
    fun resultLiveData(reducer: Reducer) { this.reducer = reducer }
    fun actionHelper(holder: ActionHolder) { this.holder = holder }
    fun observable(request: Any) { this.request = request }

    fun start(): Disposable = executeAction<P, T>(key, request, null, reducer, holder)
}

fun <P, T> execute(block: ActionStarter<P, T>.() -> Unit): ActionStarter<P, T> = ActionStarter<P, T>().apply(block)

/** rxActionBuilder { setAction(name); setRequest(request); setStore(reducer); setActionHolder(holder); setKeepData(param) }.build() */
class RxActionBuilder<P, T> {
    private var name: String? = null
    private var request: Any? = null
    private var store: Reducer? = null
    private var holder: ActionHolder? = null
    private var keepData: P? = null

    fun setAction(name: String) { this.name = name }
    fun setRequest(request: Any) { this.request = request }
    fun setStore(store: Reducer) { this.store = store }
    fun setActionHolder(holder: ActionHolder) { this.holder = holder }
    fun setKeepData(keepData: P) { this.keepData = keepData }

    fun build(): Disposable = executeAction<P, T>(name, request, keepData, store, holder)
}

fun <P, T> rxActionBuilder(block: RxActionBuilder<P, T>.() -> Unit): RxActionBuilder<P, T> = RxActionBuilder<P, T>().apply(block)

/**
 * An action with no request: send() hands the payload at once, as a succeeded action's value, to
 * the reducer registered for the action type.
 */
class SimpleActionExecutor<P> private constructor() {
    private var type = 0
    private var payload: P? = null

    fun actionType(type: Int) { this.type = type }
    fun payload(payload: P) { this.payload = payload }

    fun send() {
        ScopedComponent.dispatch(type, Action<P, P>(null, -1, payload, Success(payload, payload), payload))
    }

    companion object {
        @JvmStatic
        fun <P> build(block: SimpleActionExecutor<P>.() -> Unit): SimpleActionExecutor<P> = SimpleActionExecutor<P>().apply(block)
    }
}
