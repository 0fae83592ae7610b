package com.ixdatia.android.downloader.util

import java.io.Closeable

object IoUtils {
    /**
     * Closes quietly; null is ignored.
     */
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
        }
    }
}
