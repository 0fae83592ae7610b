package com.ixdatia.android.apm

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import com.ixdatia.android.apm.monitor.Monitor
import com.ixdatia.android.apm.monitor.TriggerInfo
import com.ixdatia.android.apm.monitor.TriggerListener

/**
 * Runs the started monitors on one background thread, each every intervalMs, and tells the
 * trigger listener when a check fires.
 */
class APMMonitor private constructor() {

    class MonitorThread {
        private val thread = HandlerThread("td-apm-monitor").apply { start() }
        private val handler = Handler(thread.looper)

        fun getHandler(): Handler = handler
    }

    lateinit var application: Application
        private set

    val monitorThread2: MonitorThread by lazy { MonitorThread() }

    @Volatile
    private var listener: TriggerListener? = null

    fun setApplication(app: Application) {
        application = app
    }

    fun reportEvent(listener: TriggerListener) {
        this.listener = listener
    }

    fun startMonitors(monitors: List<Monitor>) {
        val handler = monitorThread2.getHandler()
        monitors.forEach { monitor ->
            monitor.start()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (monitor.runIfStarted()) {
                        listener?.onTrigger(TriggerInfo(monitor, monitor.result))
                    }
                    handler.postDelayed(this, monitor.intervalMs.toLong())
                }
            }, monitor.intervalMs.toLong())
        }
    }

    companion object {
        private val sInstance by lazy { APMMonitor() }

        @JvmStatic
        fun getInstance(): APMMonitor = sInstance
    }
}
