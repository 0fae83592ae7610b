package com.ixdatia.android.arch.action

/**
 * State of an asynchronous action started with a param; invoke() gives the param.
 */
sealed class ActionAsync<out M>(val param: M?) {
    operator fun invoke(): M? = param
}

object Uninitialized : ActionAsync<Nothing>(null)

class Loading<out M>(param: M? = null) : ActionAsync<M>(param)

/**
 * data is what the request gave.
 */
class Success<out M>(param: M?, val data: Any?) : ActionAsync<M>(param)

class Fail<out M>(param: M?, val error: Throwable) : ActionAsync<M>(param)

/**
 * One step of an action as the dispatcher sees it: its name and index, its state, once it
 * succeeded the value the request gave, and the request itself.
 */
class Action<P, T>(
    val name: String?,
    val index: Int,
    val payload: P?,
    val state: ActionAsync<P>,
    val value: T? = null,
    val request: io.reactivex.Observable<*>? = null
)
