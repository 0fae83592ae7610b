/*
 * Runs file downloads through FileDownloadManager from intents built by start2, and shows their
 * progress as notifications. Each start command either cancels the download for its URL and
 * removes its notification, or resumes it with a callback that rebuilds the notification on every
 * progress report. When progress first reaches 100, the notification gets a tap action aimed at
 * FileDownloadAppReceiver, the completion is reported, and the file is copied on a new thread into
 * an addownload folder. The url, path, cname and cancel fields hold only the latest command's
 * values.
 */
package com.bokecc.basic.download.file

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.dance.R
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.ads.third.TencentScoreShopClient
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.app.GlobalApplication
import java.io.File
import java.io.IOException

class FileDownloadService : Service() {

    companion object {
        private val urlKey = "param_url"
        private val pathKey = "param_path"
        private val cnameKey = "param_cname"
        private val cancelKey = "param_cancel"

        fun getUrlKey(): String {
            return urlKey
        }

        fun getPathKey(): String {
            return pathKey
        }

        fun getCnameKey(): String {
            return cnameKey
        }

        fun getCancelKey(): String {
            return cancelKey
        }

        /**
         * With cancel set to true the service cancels the download for url, and path and cname are
         * not used.
         */
        fun start2(
            context: Context, url: String, path: String, cname: String, cancel: Boolean
        ) {
            val intent = Intent(context, FileDownloadService::class.java)
            intent.putExtra(getUrlKey(), url)
            intent.putExtra(getPathKey(), path)
            intent.putExtra(getCnameKey(), cname)
            intent.putExtra(getCancelKey(), cancel)
            context.startService(intent)
        }
    }

    private var url: String? = null
    private var path: String? = null
    private var cname: String? = null
    private var cancel: Boolean = false
    /**
     * Progress from the previous notification update, so the step to 100 is acted on only once. It
     * is a single value shared by every download's callbacks.
     */
    private var lastProgress = 0

    override fun onBind(intent: Intent?): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent returns START_STICKY without doing anything.
        if (intent == null) return START_STICKY
        url = intent.getStringExtra(getUrlKey())
        path = intent.getStringExtra(getPathKey())
        cname = intent.getStringExtra(getCnameKey())
        cancel = intent.getBooleanExtra(getCancelKey(), false)
        // Cancel takes priority over resume and needs only a non-empty URL. cancelDownload returns
        // the notification id to remove.
        if (cancel && !url.isNullOrEmpty()) {
            url?.let {
                cancelNotification(FileDownloadManager.getInstance().cancelDownload(it))
            }
        } else if (!url.isNullOrEmpty() && !path.isNullOrEmpty()) {
            // Resuming requires both url and path to be non-empty, while cname may be null. If
            // neither branch applies, the command does nothing.
            FileDownloadManager.getInstance().resumeDownload(
                url!!,
                path!!,
                cname
            ) { info -> updateNotification(info) }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun updateNotification(info: FileDownloadInfo) {
        // For example, with name "X" the title is "正在下载: X" at progress 40 and "下载完成: X" at 100.
        val title = if (info.chineseName.isNullOrEmpty()) {
            if (info.progress == 100) "下载完成" else "正在下载"
        } else if (info.progress == 100) "下载完成: ${info.chineseName}" else "正在下载: ${info.chineseName}"
        val intent = Intent(this, FileDownloadAppReceiver::class.java)
            .putExtra("notifyId", info.notifyId)
            .putExtra("path", info.savePath + info.fileName)
            .setPackage(packageName)
        // Using notifyId as the request code gives each download its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            this,
            info.notifyId,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val largeIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder: NotificationCompat.Builder
        // The channel is created again on every update. Creating it again with the same id does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationCompat.Builder(this, baseContext.packageName)
            val channel: NotificationChannel = NotificationChannel(
                baseContext.packageName,
                "channel_filedown", NotificationManager.IMPORTANCE_MIN
            )
            notificationManager.createNotificationChannel(channel)
        } else {
            builder = NotificationCompat.Builder(this)
        }
        builder
            .setContentTitle(title)
            .setContentText(if (info.progress == 100) "点击安装" else "下载中")
            .setLargeIcon(largeIcon)
            .setSmallIcon(R.drawable.logo_28)
            .setWhen(System.currentTimeMillis())
            .setProgress(100, info.progress, false)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .setVibrate(null)
            .setVibrate(longArrayOf(0))
            .setSound(null)
            .setLights(0, 0, 0)

        //添加跳转详情
        if (info.progress == 100) {
            builder.setContentIntent(pendingIntent)
        }

        val notification = builder.build()
        notificationManager.notify(info.notifyId, notification)

        // Runs only on the step to 100. For example, 95 then 100 triggers it, but a repeated 100
        // then 100 does not report or copy again.
        if (info.progress == 100 && lastProgress != 100) {
            reportDownloadComplete(this, info.url, info.savePath)
            AppLogger.info("ad_report_post4", "copy file ")
            var dir = info.chineseName
            if (TextUtils.isEmpty(dir)) {
                dir = "unknow"
            }
            // A blank name gives "addownload/unknow.apk". If the target already exists, no copy is
            // made, so a later download with the same name keeps the older file.
            val target = DeviceInfo.storageDir + "addownload/" + dir + ".apk"
            val targetFile = File(target)
            if (!targetFile.exists()) {
                try {
                    // Reserves the target name before the copy thread starts. An IOException here
                    // is only printed, and no copy is made.
                    targetFile.createNewFile()
                    Thread(CopyApkRunnable(info, target)).start()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        lastProgress = info.progress
    }

    // 取消通知
    private fun cancelNotification(notifyId: Int) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.cancel(notifyId)
    }

    /**
     * Does nothing for an empty source URL. The POST request and stat event depend on the built
     * params being non-null, but the installed-app download report does not.
     */
    private fun reportDownloadComplete(
        context: Context, sourceUrl: String?, savePath: String?
    ) {

        AppLogger.info("ad_report_post2", "sourceUrl : $sourceUrl")

        if (!TextUtils.isEmpty(sourceUrl)) {
            val params = TencentScoreShopClient.buildParams(sourceUrl ?: "", context, "6")
            if (params != null) {
                AdReporter.sendPostRequest(
                    TencentScoreShopClient.getReportUrl(), params
                )
                StatUtils.countEvent(this, "SCORE_SHOP_DOWNLOAD_TASK_COMPLETE")
            }
            GlobalApplication.getGlobalApp().mTmAdInStalledApp.reportDownload(sourceUrl, savePath)
        }
    }

    /**
     * Copies the downloaded file, savePath plus fileName, to the target path. It runs on its own
     * thread so the notification callback is not blocked.
     */
    private class CopyApkRunnable(private val info: FileDownloadInfo, private val target: String) :
        Runnable {
        override fun run() {
            FileUtils2.copyFileSilently(
                info.savePath + info.fileName,
                target
            )
        }
    }
}
