/*
 * Sets up memory monitoring for the app and reacts when a monitor fires. `init` starts a heap
 * monitor, and in debug mode also a leak monitor, through `APMMonitor`. It then registers one
 * listener that logs heap overuse and, in debug mode, starts a heap dump with a toast. The
 * `dumping` flag blocks overlapping dumps: `dumpHeap` sets it and the dump callback clears it.
 * `init` also logs process limits every 15 minutes, and it must be called exactly once.
 */
package com.bokecc.dance.app

import android.app.Application
import android.util.Log
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.apm.ApmReportSaver
import com.bokecc.dance.apm.ReportModel
import com.ixdatia.android.apm.APMMonitor
import com.ixdatia.android.apm.config.Config
import com.ixdatia.android.apm.heap.HeapDumper
import com.ixdatia.android.apm.heap.HeapSample
import com.ixdatia.android.apm.monitor.HeapMonitor
import com.ixdatia.android.apm.monitor.HeapMonitor.HeapInfo
import com.ixdatia.android.apm.monitor.LeakMonitor
import com.ixdatia.android.apm.monitor.LeakMonitor.DestroyedActivityInfo
import com.ixdatia.android.apm.monitor.TriggerInfo
import com.ixdatia.android.apm.monitor.TriggerListener
import com.ixdatia.android.apm.proc.ProcessStats
import io.reactivex.Observable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TDApm constructor(private val application: Application) {
    /**
     * Stays null outside debug mode, and always before `init`, so callers must null-check it.
     */
    var monitor: LeakMonitor? = null
        private set
    
    private var initialized = false
    @Volatile
    private var dumping = false

    fun init() {
        // `initialized` is set only at the end of `init`, so if an earlier step throws, the guard
        // lets `init` run again.
        if (initialized) throw IllegalStateException("TDApm can only init once!")
        APMMonitor.getInstance().setApplication(application)

        // Saved reports are loaded before any monitor can trigger a dump that adds a new report.
        ApmReportSaver.inst.loadReports()

        val heapMonitor = HeapMonitor(
                HeapSample(
                        Config.MemoryConfig.getHeapRatio(),
                        Config.MemoryConfig.getMaxRetries(),
                        Config.MemoryConfig.getTimeoutMillis()
                )
        )
        if (DeviceInfo.debugMode) {
            monitor = LeakMonitor(application)
            APMMonitor.getInstance().startMonitors(listOf(heapMonitor, monitor!!))
        } else {
            APMMonitor.getInstance().startMonitors(listOf(heapMonitor))
        }

        APMMonitor.getInstance().reportEvent(object : TriggerListener {
            override fun onTrigger(info: TriggerInfo): Boolean {
                Log.d("tdapp", "trigger:${info}")
                // While a dump is running, every trigger is ignored and the listener returns
                // false.
                if (dumping) return false

                when (info.monitor) {
                    is HeapMonitor -> {
                        val monitor = info.monitor
                        // The toast shows `r.toInt()`, which truncates, so a ratio of 85.7 appears
                        // as 85%.
                        val r = monitor.getSample().ratio
                        // If the extras are not a `HeapInfo`, an empty map is still logged under
                        // the same event.
                        val map = when (val extras = info.extras) {
                            is HeapInfo -> {
                                mapOf(
                                        "max" to extras.getMax() / Config.Sizes.getKilobyte(),
                                        "used" to extras.getUsed() / Config.Sizes.getKilobyte(),
                                        "threshold" to Config.MemoryConfig.getHeapRatio()
                                )
                            }
                            else -> emptyMap()
                        }
                        AppComponents.log.logMap("heap_beyond_threshold", map)
                        dumpHeap(info)
                        showToast("内存占用已经超过了${r.toInt()}%, 正在Dump内存")
                        return true
                    }

                    is LeakMonitor -> {
                        when (val extras = info.extras) {
                            is DestroyedActivityInfo -> {
                                dumpHeap(info)
                                showToast("${extras.activityName}发生了内存泄漏, 正在Dump内存")
                            }
                        }
                        // Leak triggers return false even when a dump starts, while heap triggers
                        // return true; any other monitor falls through to the final true.
                        return false
                    }
                }
                return true
            }
        })

        // Log Limits 15 mins
        Observable.interval(15, TimeUnit.MINUTES).subscribe { count ->
            val currentThreads = Thread.getAllStackTraces()
            // `count` starts at 0, so the first emission reports a duration of 15 and the third
            // reports 45.
            val date = mapOf(
                    "duration" to 15 * (count + 1),
                    "fd_limit" to ProcessStats.getMaxOpenFiles(),
                    "fd_num" to ProcessStats.getOpenFileCount(),
                    "thread_num" to ProcessStats.getThreadCount(),
                    "jvm_thread_num" to currentThreads.size
            )
            AppComponents.log.logMap("key_app_limits", date)
        }

        initialized = true
    }

    private fun dumpHeap(info: TriggerInfo) {
        // Outside debug mode nothing is dumped and `dumping` stays false.
        if (!DeviceInfo.debugMode) return
        val dumpedTs = currentTimestamp()
        val issueDir = File(getApmDir(), "memory_issues")

        HeapDumper(
                issueDir.absolutePath,
                issueDir.absolutePath
        ) { success, hprof, json ->
            val model = ReportModel(info.monitor.tag, dumpedTs, hprof, json)
            ApmReportSaver.inst.addReport(model)
            if (success) {
                showToast("Dump内存成功！请去【设置】-> 【查看APM监控报告】查看")
            } else showToast("Dump内存失败！")
            dumping = false
        }.dump()

        dumping = true
    }

    private fun showToast(msg: String) {
        if (!DeviceInfo.debugMode) return
        ToastUtil.getInstance().showToast3(msg, 1, true)
    }

    fun getApmDir(): File {
        return File(application.externalCacheDir, "tdapm").also {
            ensureDirectory(it.absolutePath)
        }.absoluteFile
    }

    /**
     * Returns the `mkdirs` result when the path is missing, and true for any existing path, even a
     * plain file.
     */
    fun ensureDirectory(path: String): Boolean {
        val file = File(path)
        if (!file.exists()) return file.mkdirs()
        return true
    }

    fun currentTimestamp(): String {
        // The pattern has no colons, so the result can be used as part of a file name.
        return SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINESE).format(Date())
    }

}
