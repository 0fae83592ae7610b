package com.bokecc.dance.app

import android.app.Application
import com.bokecc.dance.apm.ApmReportSaver
import com.bokecc.dance.apm.ReportModel
import com.ixdatia.android.apm.APMMonitor
import com.ixdatia.android.apm.heap.HeapSample
import com.ixdatia.android.apm.monitor.HeapMonitor
import com.ixdatia.android.apm.monitor.LeakMonitor
import com.ixdatia.android.apm.monitor.TriggerInfo
import com.ixdatia.android.apm.monitor.TriggerListener

/**
 * The app's APM: watches for leaked activities and a heap that stays over 80% (three checks in a
 * row, every 5 s), and keeps a report of each trigger for ApmReportsActivity.
 */
class TDApm(private val app: Application) {

    fun init() {
        val monitor = APMMonitor.getInstance()
        monitor.setApplication(app)
        ApmReportSaver.inst.loadReports()
        monitor.reportEvent(object : TriggerListener {
            override fun onTrigger(info: TriggerInfo): Boolean {
                ApmReportSaver.inst.addReport(ReportModel(info.monitor.type.name, System.currentTimeMillis().toString()))
                return true
            }
        })
        monitor.startMonitors(listOf(LeakMonitor(app), HeapMonitor(HeapSample(80f, 3, 5000))))
    }
}
