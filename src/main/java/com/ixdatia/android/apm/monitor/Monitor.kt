/*
 * Base for periodic checks: runIfStarted() calls doCheck() only after start() sets the volatile
 * flag and calls onStart(); before that it returns false.
 */
package com.ixdatia.android.apm.monitor

/**
 *  监测器
 */
abstract class Monitor {

    @Volatile
    private var started = false


    abstract val type: MonitorType

    abstract val result: Any?

    abstract val tag: String

    abstract val intervalMs: Int

    abstract fun doCheck(): Boolean

    abstract fun onStart()

    fun start() {
        started = true
        onStart()
    }

    fun runIfStarted(): Boolean {
        if (!started) {
            return false
        }
        return doCheck()
    }
}
