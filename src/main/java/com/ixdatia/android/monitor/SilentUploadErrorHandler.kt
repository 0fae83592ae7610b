package com.ixdatia.android.monitor

import io.reactivex.functions.Consumer

/**
 * Only TDAppLog.uploaded deletes rows, so a failed batch is queried again on the next upload.
 */
internal object SilentUploadErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // failed uploads are ignored; the events stay stored
    }
}
