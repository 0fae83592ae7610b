/*
 * Keeps one process-wide list of APM reports, held in an observable list and saved in shared
 * preferences as JSON. loadReports replaces the list with the stored JSON. addReport appends on
 * the main thread, posting there when called from another thread. Each change passes a snapshot to
 * the monitor thread, which writes it out. The clear methods delete the files the reports point to
 * and then save the list again.
 */
package com.bokecc.dance.apm

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdatia.android.apm.APMMonitor
import com.ixdatia.android.apm.config.Logger2
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import java.io.File

/**
 * 负责存放各种Report日志
 */
class ApmReportSaver private constructor() {

    private val prefs = APMMonitor.getInstance().application.getSharedPreferences("td_apm_report", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val reports = MutableObservableList<ReportModel>()
    private val handler = Handler(Looper.getMainLooper())

    fun loadReports() {
        // With no saved key, the list is left as it is; a parse failure is logged and also leaves
        // it unchanged.
        prefs.getString("saved_reports", null)?.let {
            synchronized(this) {
                try {
                    reports.reset(gson.fromJson<List<ReportModel>>(it, object : TypeToken<List<ReportModel>>() {}.type))
                } catch (th: Throwable) {
                    Logger2.error("ApmReportSaver", "Load reports failed, please check")
                }
            }
        }
    }

    @Synchronized
    fun addReport(report: ReportModel) {
        // The list is changed on the main thread, directly if already there and posted otherwise,
        // so observers are notified on that thread.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            reports.add(report)
            persistReports()
        } else {
            handler.post {
                reports.add(report)
                persistReports()
            }
        }
    }

    private fun persistReports() {
        // A copy is taken now so the background write stores the list as it is at this call, not
        // edits made later.
        val snapshot = reports.toList()
        APMMonitor.getInstance().monitorThread2.getHandler().post {
            prefs.edit().putString("saved_reports", gson.toJson(snapshot)).apply()
        }
    }

    @Synchronized
    fun getReportList(): ObservableList<ReportModel> = reports

    @Synchronized
    fun clearReports() {
        reports.forEach {
            deleteFile(it.logPath)
            deleteFile(it.hprofPath)
        }
        reports.clear()
        persistReports()
    }

    /**
     * Keeps the reports and their logs and drops only the heap dumps. notifyReset is needed
     * because nulling a field inside an element is not a list change observers would see.
     */
    fun clearHprofFiles() {
        reports.forEach {
            deleteFile(it.hprofPath)
            it.hprofPath = null
        }
        reports.notifyReset()
        persistReports()
    }

    private fun deleteFile(path: String?) {
        if (path != null) {
            File(path).delete()
        }
    }

    companion object {
        /**
         * Created on first access; construction reads APMMonitor's application, so APMMonitor must
         * be set up before that.
         */
        val inst: ApmReportSaver by lazy { ApmReportSaver() }
    }
}
