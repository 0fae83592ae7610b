/*
 * Writes a Java heap dump to a timestamp-named .hprof file, then passes it to the heap analysis
 * service, which writes a JSON report under the same key. The constructor registers the
 * application with the global config and creates a fork-based dumper. dump() must run off the main
 * thread. It creates both directories, points the analysis root at the dump directory, dumps, and
 * starts analysis only if the dump succeeded. The listener gets (success, report path, hprof
 * path), with null paths on failure; if a directory can't be created, dump() only logs and never
 * calls the listener.
 */
package com.ixdatia.android.apm.heap

import android.os.Looper
import com.kwai.koom.javaoom.analysis.HeapAnalyzeService
import com.kwai.koom.javaoom.analysis.HeapAnalysisListener
import com.kwai.koom.javaoom.common.KConfig
import com.kwai.koom.javaoom.common.KGlobalConfig
import com.kwai.koom.javaoom.common.KHeapFile
import com.kwai.koom.javaoom.common.KUtils
import com.kwai.koom.javaoom.dump.ForkJvmHeapDumper
import com.ixdatia.android.apm.APMMonitor
import com.ixdatia.android.apm.config.Logger2
import java.io.File

internal class HeapDumper(dumpDirPath: String, reportDirPath: String, private val listener: ((Boolean, String?, String?) -> Unit)?) {

    private val dumper: com.kwai.koom.javaoom.dump.HeapDumper
    private val dumpDir = dumpDirPath
    private val reportDir = reportDirPath

    init {
        KGlobalConfig.setApplication(APMMonitor.getInstance().application)
        dumper = ForkJvmHeapDumper()
    }

    fun dump() {
        val mainThread = Looper.getMainLooper().thread
        val curThread = Thread.currentThread()

        // Throws instead of returning, so a main-thread call fails loudly rather than blocking the
        // UI for the whole dump.
        if (mainThread == curThread) {
            throw IllegalStateException("dump may cost several seconds, Can't do this in main thread")
        }

        if (!ensureDir(dumpDir)) {
            Logger2.error(TAG, "create dump dir failed: $dumpDir")
            return
        }

        if (!ensureDir(reportDir)) {
            Logger2.error(TAG, "create report dir failed: $reportDir")
            return
        }

        // Both files share one key, so a report can be matched to its dump by name, e.g.
        // <key>.hprof and <key>.json.
        val key = KUtils.getTimeStamp()
        val hprofFile = File(dumpDir, "$key.hprof")
        val reportFile = File(reportDir, "$key.json")
        val heapFile = KHeapFile()
        heapFile.hprof = KHeapFile.Hprof(hprofFile.absolutePath)
        heapFile.report = KHeapFile.Report(reportFile.absolutePath)

        val heapAnalyzeConfig = KConfig.KConfigBuilder()
            .rootDir(dumpDir)
            .build()
        KGlobalConfig.setKConfig(heapAnalyzeConfig)

        // The dump finishes before analysis starts; a failed dump is reported to the listener and
        // not analysed.
        if (!dumper.dump(hprofFile.absolutePath)) {
            Logger2.error(TAG, "dump hprof failed: ${hprofFile.absolutePath}")
            listener?.invoke(false, null, null)
            return
        }

        HeapAnalyzeService.runAnalysis(APMMonitor.getInstance().application, heapFile, object : HeapAnalysisListener {
            override fun onHeapAnalysisTrigger() {
            }

            override fun onHeapAnalyzed() {
                // These are the same paths built above, not paths chosen by the analyzer.
                listener?.invoke(true, heapFile.report.path, heapFile.hprof.path)
            }

            override fun onHeapAnalyzeFailed() {
                listener?.invoke(false, null, null)
            }
        })
    }

    /**
     * Returns true if the path already exists, even when it is a file rather than a directory;
     * otherwise returns whether mkdirs() created it.
     */
    private fun ensureDir(s: String): Boolean {
        val dir = File(s)
        if (!dir.exists()) {
            return dir.mkdirs()
        }

        return true
    }

    companion object {
        private const val TAG = "HeapParser"
    }
}
