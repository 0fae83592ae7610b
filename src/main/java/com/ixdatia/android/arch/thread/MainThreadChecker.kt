/*
 * Compares the current thread with the main Looper's thread, so ensureMainThread throws
 * IllegalStateException whenever it is called off that thread.
 */
package com.ixdatia.android.arch.thread

import android.os.Looper

object MainThreadChecker {
    /**
     * 如果当前线程不是主线程，抛出异常
     */
    fun ensureMainThread() {
        if (!isOnMainThread()) {
            throw IllegalStateException("Can't call this method in main thread.")
        }
    }

    private fun isOnMainThread(): Boolean {
        return Looper.getMainLooper().thread === Thread.currentThread()
    }
}
