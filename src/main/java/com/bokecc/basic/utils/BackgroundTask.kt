package com.bokecc.basic.utils

import android.os.Handler
import android.os.Looper

/**
 * Work on a background thread with progress and result delivered on the main thread:
 * execute() runs doInBackground(); onTaskProgress(value) reaches onProgressUpdate; the result (null
 * when doInBackground threw) reaches onPostExecute.
 */
abstract class BackgroundTask {

    private val mainHandler = Handler(Looper.getMainLooper())

    abstract fun doInBackground(): Any?

    open fun onPreExecute() {}

    open fun onProgressUpdate(values: Any?) {}

    open fun onPostExecute(result: Any?) {}

    protected fun onTaskProgress(value: Any?) {
        mainHandler.post { onProgressUpdate(value) }
    }

    fun execute() {
        onPreExecute()
        Thread {
            val result = try {
                doInBackground()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            mainHandler.post { onPostExecute(result) }
        }.start()
    }
}
