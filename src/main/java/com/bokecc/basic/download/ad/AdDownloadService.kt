/*
 * Runs ad APK downloads as an unbound service. Each start intent carries a DownloadApkData under
 * "info", and handleDownload turns it into a new, restarted or resumed task keyed by the MD5 of
 * its URL. For each key it subscribes to the downloader's progress and state streams, refreshing
 * one notification whose id is the data's notifyId. When a task reaches state 3 with a complete
 * file, it reports download end and install once, guarded by isDownloadComplete, and schedules the
 * install check. Subscriptions live in a map by key and are all disposed in onDestroy.
 */
package com.bokecc.basic.download.ad

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.ads.third.TencentScoreShopClient
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.android.downloader.DownloadTask
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class AdDownloadService : Service() {

    val tag = "AdDownloadService"

    /**
     * One disposable group per download key, replaced on each request for that key so repeat
     * requests for the same URL do not stack listeners.
     */
    private val subscriptions = HashMap<String, CompositeDisposable>()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Stops every progress and state listener so no callback reaches the destroyed service.
        subscriptions.values.forEach { it.dispose() }
        subscriptions.clear()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // Intents without an "info" parcel are ignored and fall through to the superclass
            // result.
            val data: DownloadApkData? = intent.getParcelableExtra("info")
            data?.let {
                AppLogger.debug(tag, "***********$tag onStartCommand ***********")
                handleDownload(it)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    fun handleDownload(data: DownloadApkData) {
        ensureDownloadDir()
        // The MD5 of the URL is the task key, so the same URL maps to the same task and the same
        // subscription slot.
        val key: String = Md5Utils.md5(data.url)

        val task = AppComponents.downloader.findTask(key)
        // No task yet, so a fresh download starts and its start is reported.
        if (task == null) {
            AppComponents.downloader.downloadApk(data)
            reportDownloadStart(data)
        } else {
            (task.tag as? DownloadApkData)?.let { task_data ->
                task_data.notifyId = AdDownloadManager.getCounter()
                // Clearing the flag lets the state listener below report completion again for this
                // request.
                task_data.isDownloadComplete = false
            }
            // Stores the changed notifyId and flag back on the task; the result of the update is
            // not awaited.
            AppComponents.downloader.downloader.updateTaskById(key, task.tag as? DownloadApkData).subscribe()

            // 下载的apk任务已经存在
            // 是否已经下载完毕
            if (task.isComplete()) {
                // A task marked complete counts as downloaded only if its file is complete too;
                // otherwise it is restarted and its start is reported again.
                if (AppComponents.downloader.isFileComplete(task)) {
                    // 已下载完成
                    showNotification(task, 100)
                    // Already downloaded: the finished notification, install check and install
                    // report happen straight away, without waiting for a state change.
                    scheduleDelete(task.localPath)
                    if (task.tag is DownloadApkData) {
                        reportInstall(task.tag as DownloadApkData, task.localPath)
                    }
                } else {
                    // 否则重新开始下载
                    AppComponents.downloader.downloader.restartTask(task)
                    if (task.tag is DownloadApkData) {
                        reportDownloadStart(task.tag as DownloadApkData)
                    }
                }
            } else {
                // 下载未完成，继续下载
                AppComponents.downloader.resumeTask(task)
            }
        }

        // Disposes any listeners from an earlier request for this key before attaching new ones,
        // so each event is handled once.
        subscriptions.remove(key)?.dispose()
        val disposables = CompositeDisposable()
        subscriptions[key] = disposables

        // 监听下载进度
        disposables.add(AppComponents.downloader
            .eventObservable
            .filter(PackageFilter(key))
            .onBackpressureLatest()
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                // 弹出下载进度通知栏
                showNotification(event.task, event.progress)
            })

        // 下载状态监听
        disposables.add(AppComponents.downloader
            .taskObservable
            .filter(TaskStateFilter(key))
            .distinct()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { change -> // 下载完成时
                if (change.newState == 3 && AppComponents.downloader.isFileComplete(change.task)) {
                    // Only reached for state 3 with a complete file; the tag is expected to be the
                    // DownloadApkData stored on the task.
                    val task = change.task.tag
                    val data = task as? DownloadApkData
                    AppLogger.debug(tag, "===== finish packageName = ${data?.packageName} ${data?.isDownloadComplete == false}")
                    showNotification(change.task, 100)

                    // The flag turns true on first handling, so a repeated completion change for
                    // the same request reports end and install only once; a null flag or a tag
                    // that is not DownloadApkData skips reporting.
                    if (data?.isDownloadComplete == false) {
                        data?.isDownloadComplete = true

                        // 延时调起安装
                        scheduleDelete(change.task.localPath)
                        reportDownloadEnd(change.task.tag as DownloadApkData)
                        reportInstall(change.task.tag as DownloadApkData, change.task.localPath)
                    }
                }
            })
    }

    /**
     * Creates the ad download folder under the device storage dir, including any missing parents.
     */
    private fun ensureDownloadDir() {
        val downloadDir = "${DeviceInfo.storageDir}addownload/"
        val file = File(downloadDir)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Posts DeleteFileTask, which runs the install check on this path 500 ms later on the calling
     * thread's looper (the main thread for both callers); nothing is posted when the path is null
     * or the file is missing.
     */
    private fun scheduleDelete(downloadPath: String?) {
        downloadPath?.let {
            if (File(it).exists()) {
                Handler().postDelayed(DeleteFileTask(it), 500)
            }
        }
    }

    /**
     * Requires task.tag to be a DownloadApkData, as the hard cast throws otherwise. Posting under
     * notifyId replaces the earlier notification of the same request, so progress updates refresh
     * one entry.
     */
    private fun showNotification(task: DownloadTask, progress: Int) {
        val apkData = task.tag as DownloadApkData
        // Progress 100 means finished: with name "Foo", 100 gives "下载完成: Foo", while 40 gives
        // "正在下载: Foo" with text "下载中 40%".
        var msg = if (progress == 100) "下载完成" else "正在下载"
        if (!TextUtils.isEmpty(apkData.name)) {
            msg = "${if (progress == 100) "下载完成: " else "正在下载: "}${apkData.name}"
        }

        val installIntent =
            Intent(this, AdDownloadReceiver::class.java)
                .putExtra("localPath", task.localPath)
        installIntent.setPackage(packageName)
        // notifyId as request code with FLAG_UPDATE_CURRENT keeps each request's PendingIntent
        // separate and refreshes its localPath extra.
        val installPendingIntent = PendingIntent.getBroadcast(
            this,
            apkData.notifyId,
            installIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From API 26 a channel is required; creating it again with the same id on every update
        // does not add a second channel.
        val builder = (if (Build.VERSION.SDK_INT >= 26) {
            val channel = NotificationChannel(baseContext.packageName, "channel_filedown", NotificationManager.IMPORTANCE_MIN)
            notificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(this, baseContext.packageName)
        } else {
            NotificationCompat.Builder(this)
        }).setContentTitle(msg)
            .setContentText(if (progress != 100) "下载中 ${progress}%" else "点击安装")
            .setLargeIcon(icon)
            .setSmallIcon(R.drawable.logo_28)
            .setWhen(System.currentTimeMillis())
            .setProgress(100, progress, false)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .setVibrate(null)
            .setVibrate(longArrayOf(0/* wait */))
            .setSound(null)
            .setLights(0, 0, 0)
        // Only a finished notification becomes tappable, broadcasting to AdDownloadReceiver to
        // install.
        if (progress == 100) {
            builder.setContentIntent(installPendingIntent)
        }
        notificationManager.notify(apkData.notifyId, builder.build())

    }

    /**
     * Toasts, fires the begin-download tracking URLs and, for score-task ads, reports exposure;
     * any exception goes to crash reporting so a tracking failure does not stop the download flow.
     */
    private fun reportDownloadStart(data: DownloadApkData) {
        ToastUtil.getInstance().showToast5("开始下载,通知栏查看进度")

        try {
            val report = data.downloadReport

            AdReporter.trackUrls(report?.downloadBeginUrls)

            if (data.isScoreTaskAd == true) {
                TencentScoreShopClient.reportExposure(data.url, GlobalApplication.getAppContext())
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Called once per request on completion: fires the download-end URLs as click tracking and,
     * for score-task ads, reports a click.
     */
    private fun reportDownloadEnd(data: DownloadApkData) {
        try {
            val report = data.downloadReport

            AdReporter.trackClickUrls(report?.downloadEndUrls)

            if (data.isScoreTaskAd == true) {
                TencentScoreShopClient.reportClick(data.url, GlobalApplication.getAppContext())
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Fires the install-begin URLs and records the APK path with the manager; reached both on
     * fresh completion and when an existing task is found already complete.
     */
    private fun reportInstall(data: DownloadApkData, localpath: String) {
        try {
            val report = data.downloadReport

            AdReporter.trackImpressionUrls(report?.installBeginUrls)

            AdDownloadManager.getInstanceLazy().recordDownload(data, localpath)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Target of the finished notification's tap: it installs only if the APK at localPath still
     * exists.
     */
    class AdDownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val path = intent?.getStringExtra("localPath")
            if (path != null && File(path).exists()) {
                IntentUtils.checkAndInstallApk(path)
            }
        }

    }
}
