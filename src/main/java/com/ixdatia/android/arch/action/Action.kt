package com.ixdatia.android.arch.action

/**
 * State of an asynchronous action; invoke() gives the payload the action was started with.
 */
sealed class ActionAsync<out P>(private val payload: P?) {
    operator fun invoke(): P? = payload
}

object Uninitialized : ActionAsync<Nothing>(null)

class Loading<out P>(payload: P? = null) : ActionAsync<P>(payload)

class Success<out P>(payload: P? = null) : ActionAsync<P>(payload)

class Fail<out P>(payload: P?, val error: Throwable) : ActionAsync<P>(payload)

/**
 * One step of an action as the dispatcher sees it: its name and index, its state and, once it
 * succeeded, the value the request gave.
 */
class Action<P, T>(
    val name: String?,
    val index: Int,
    val payload: P?,
    val state: ActionAsync<P>,
    val value: T? = null
)
