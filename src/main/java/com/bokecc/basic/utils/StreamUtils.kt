package com.bokecc.basic.utils

import java.io.Closeable

object StreamUtils {
    /** Closes and ignores errors; null does nothing. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
