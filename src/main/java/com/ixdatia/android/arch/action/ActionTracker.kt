package com.ixdatia.android.arch.action

/**
 * The state of one action together with the request it was made with (for error reports).
 */
class ActionTracker<M>(val action: ActionAsync<M>, val requestTag: io.reactivex.Observable<*>? = null)
