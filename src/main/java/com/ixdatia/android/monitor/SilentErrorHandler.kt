package com.ixdatia.android.monitor

import io.reactivex.d.g

/**
 * Discards every throwable, so timer errors are neither logged nor rethrown.
 */
internal object SilentErrorHandler: g<Throwable> {

    override fun accept(t: Throwable) {
        // errors of the upload timer are ignored
    }
}
