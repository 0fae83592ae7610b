/*
 * Error consumer that drops every error, so a subscription using it does nothing on failure.
 */
package com.bokecc.live.course

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {

    fun ignoreError(e: Throwable) {}

    override fun accept(error: Throwable) {
        this.ignoreError(error)
    }
}
