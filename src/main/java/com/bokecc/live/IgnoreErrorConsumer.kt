/*
 * RxJava error consumer that drops every Throwable it receives without logging.
 */
package com.bokecc.live

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) = ignoreError(t)

    fun ignoreError(e: Throwable) {
    }
}
