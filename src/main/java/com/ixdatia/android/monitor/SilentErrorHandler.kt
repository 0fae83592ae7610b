package com.ixdatia.android.monitor

import io.reactivex.functions.Consumer

/**
 * Discards every throwable, so timer errors are neither logged nor rethrown.
 */
internal object SilentErrorHandler: Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // errors of the upload timer are ignored
    }
}
