package com.bokecc.dance.task

import android.os.Handler
import android.os.Looper
import com.bokecc.basic.utils.ZipUtils

/** Unpacks a zip file into a folder on a background thread; the callback hears on the main thread whether it worked. */
class ZipExtractor(private val zipPath: String, private val outPath: String, private val callback: ExtractCallback?) {

    interface ExtractCallback {
        fun onExtracted(success: Boolean)
    }

    fun extract() {
        Thread {
            val success = try {
                ZipUtils.unzipFile(zipPath, outPath)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            Handler(Looper.getMainLooper()).post { callback?.onExtracted(success) }
        }.start()
    }
}
