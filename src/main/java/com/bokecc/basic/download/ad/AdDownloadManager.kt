/*
 * Tracks ad APK downloads by package name so that, once that package is installed, its install-end
 * URLs can be reported and the download removed. startDownloadService passes a DownloadApkData to
 * AdDownloadService, and recordDownload stores that data and its save path in two maps keyed by
 * packageName. onInstallEnd reads the stored entry, reports it, calls removeDownload to drop the
 * downloader task and delete the saved file, and then cancels the download's notification. One
 * shared instance is created lazily through the companion object.
 */
package com.bokecc.basic.download.ad

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.GlobalApplication
import java.io.File

class AdDownloadManager private constructor() {
    private val TAG = "AdDownloadManager"
    private val context = GlobalApplication.getAppContext()

    private val downloadApkDataMap: MutableMap<String, DownloadApkData> = mutableMapOf()
    private val savePathMap: MutableMap<String, String> = mutableMapOf()
    companion object {
        // 计数器
        private var counter = 100
        // Increments before returning, so the first id handed out is 101 and each later call is
        // one higher.
        fun nextCounter(): Int {
            return ++counter
        }

        /** The next notification id (see nextCounter). */
        fun getCounter(): Int = nextCounter()

        private val mInst by lazy {
            AdDownloadManager()
        }

        @JvmStatic
        fun getInstance(): AdDownloadManager {
            return mInst
        }

        @JvmStatic
        fun getInstanceLazy(): AdDownloadManager = mInst
    }
// 启动下载服务
    fun startDownloadService(data: DownloadApkData) {
        // From API 23 on, the service is started only when storage write permission is held;
        // without it the request is only logged and dropped.
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            AppLogger.debug(TAG, "$TAG not have WRITE_EXTERNAL_STORAGE")
            return
        }
        val intent = Intent(context, AdDownloadService::class.java)
        intent.putExtra("info", data)
        context.startService(intent)
    }

    /**
     * Calls with null data or a null package name are ignored, and a repeated package name
     * overwrites the earlier data and path.
     */
    fun recordDownload(data: DownloadApkData?, savePath: String) {
        val id = data?.packageName
        if (data != null && id != null) {
            downloadApkDataMap[id] = data
            savePathMap[id] = savePath
        }
    }

    /**
     * The downloader task is removed under the MD5 of the stored URL. The saved file is deleted
     * only if a path was recorded for this id and the file exists.
     */
    private fun removeDownload(id: String) {
        val data = downloadApkDataMap.remove(id)
        if (data != null) {
            val md5: String = Md5Utils.md5(data.url)
            AppComponents.downloader.removeTasks(listOf(md5))
        }
        val savePath = savePathMap.remove(id)
        if (savePath != null) {
            val file = File(savePath)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    fun onInstallEnd(packageName: String?) {
        if (packageName != null) {
            // Read before removeDownload clears the maps, because the report URLs and notifyId
            // come from it. For an unrecorded package, data is null, so null URLs are passed on
            // and notification id 0 is cancelled.
            val data = downloadApkDataMap[packageName]
            AdReporter.trackCloseUrls(data?.downloadReport?.installEndUrls)
            removeDownload(packageName)
            cancelNotification(data?.notifyId ?: 0)
            AppLogger.debug(
                TAG,
                "installEndReport : ${data?.downloadReport?.installEndUrls}"
            )
        }
    }

    // 取消通知
    private fun cancelNotification(notifyId: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.cancel(notifyId)
    }
}
