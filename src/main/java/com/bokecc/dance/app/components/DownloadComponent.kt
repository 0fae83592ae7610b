/*
 * Wraps one shared IxdatiaDownloader to queue video, MP3, APK and generic file downloads, each
 * kept as a DownloadTask whose tag is a typed data object. The tag is stored as Gson JSON and
 * decoded again by the task's type number. Each public entry point follows the same path: compute
 * a task id, return or throw if that id already has a task, prepare the destination file, then
 * call addTask with a type. The init block subscribes to permission, network and task-state
 * streams. Failed video tasks send a log and may switch to a new play URL once per video, and
 * finished ones send a speed log. The component is reached through the lazily created companion
 * instance.
 */
package com.bokecc.dance.app.components

import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.bokecc.basic.download.ad.DownloadApkData
import com.bokecc.basic.download.file.DownloadData
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AesCrypto
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.Md5Utils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.sdk.MediaUtil
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadVideoData
import com.google.gson.Gson
import com.ixdatia.android.downloader.BackupConfig
import com.ixdatia.android.downloader.DownloadTask
import com.ixdatia.android.downloader.IxdatiaDownloader
import com.ixdatia.datasdk.model.DefinitionModel
import com.ixdatia.datasdk.model.Mp3Rank
import com.ixdatia.datasdk.model.PlayUrl
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.util.Date

class DownloadComponent private constructor() : BaseComponent() {

    /**
     * Tags are encoded to JSON bytes and decoded by task type: 0 gives DownloadVideoData, 1
     * DownloadMusicData and 3 DownloadApkData. For any other type, including 4 used by
     * downloadFile, the decoder returns null. BackupConfig places the backup in the database
     * directory.
     */
    val downloader = IxdatiaDownloader(
        GlobalApplication.getAppContext(),
        { info: Any? ->
            gson.toJson(info).toByteArray()
        },
        { type: Int, data: ByteArray? ->
            val dataClass = when (type) {
                0 -> DownloadVideoData::class.java
                1 -> DownloadMusicData::class.java
                3 -> DownloadApkData::class.java
                else -> null
            }
            dataClass?.let {
                gson.fromJson(String(data ?: "".toByteArray()), dataClass)
            }
        },
        BackupConfig(true, FileUtils2.getDbDir()),
    )

    /**
     * These three getters call the downloader again on every access instead of caching one stream.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val taskObservable get() = downloader.observeStates()

    @Suppress("MemberVisibilityCanBePrivate")
    val progressObservable get() = downloader.observeTaskChanges()

    @Suppress("MemberVisibilityCanBePrivate")
    val eventObservable get() = downloader.observeProgress()

    /**
     * Holds video ids that have already had a replacement play URL requested after a failure. This
     * class only adds to the set, so each video gets at most one alternate-URL request while this
     * instance lives.
     */
    val requestedVideoIds: HashSet<String> = HashSet()
    
    init {
        // Stored tasks are loaded only after a granted permission result and only when the
        // experiment flag asks for migration.
        AppComponents.permission.observeResults()
            .filter { it.type == 1 }
            .subscribe {
                if (ABParamManager.needsDownloadMigration()) {
                    downloader.loadIfNeeded()
                }
            }
        // Whenever the network status stream emits 0, pending tasks are started again with the
        // argument true.
        AppComponents.network.observeStatus()
            .subscribe {
                if (it == 0) {
                    downloader.startPendingTasks(true)
                }
            }
        // Only tasks whose taskId is 0 or 1 reach the failure and finish handling below.
        taskObservable.filter { (it.task.taskId == 0) || (it.task.taskId == 1) }
            .subscribe {
                when (it.newState) {
                    2 -> {
                        StatUtils.countEvent(
                            GlobalApplication.getAppContext(),
                            "EVENT_DOWNLOAD_FAIL")
                        // 下载失败统计
                        val videoData = it.task.tag as? DownloadVideoData
                        // The failure log is sent only when the tag is a DownloadVideoData. Other
                        // tags still count the failure event.
                        videoData?.apply {
                            // Definition 2 is reported as ishigh 0 and every other value passes
                            // through, so 1 reports 1 and 2 reports 0.
                            val ishigh = if (definition == 2) 0 else definition
                            val map = HashMapReplaceNull<String, Any?>().apply {
                                put("vid", videoId)
                                put("ishigh", ishigh.toString())
                                put("cdn_source", userkey)
                                put("rate", it.task.progress.toString())
                                // Both times are sent in whole seconds. For example, 5432 ms
                                // becomes 5 after integer division.
                                put("down_fail_time", (System.currentTimeMillis() / 1000).toString())
                                put("down_create_time", (createTime / 1000).toString())
                                put("content", "--errorProgress:${it.task.progress}--errorMessage:${it.task.error}")
                                // The video URL is encrypted before it is placed in the log map.
                                put("videourl", AesCrypto.encryptDefault(videourl))
                            }
                            // No callback is passed, so the result of the log request is ignored.
                            ApiRequestHelper.getInstance().requestWithCallback(
                                null,
                                ApiRequestHelper.getTDLogService().add_downlaod_fail_log(map),
                                null
                            )
                            // The alternate-URL retry runs only when this experiment gate is on.
                            if (ExperimentGateHolder.instance.isCdnRetryEnabled()) {
                                //下载失败走CDN线路
                                if (!TextFormatUtils.containsIp(it.task.url)
                                    && (TimeUtils.daysBetween(
                                        Date(),
                                        Date(it.task.speedLimit)
                                    ) <= 3)
                                    || requestedVideoIds.contains(videoId)) {
                                    // && binds tighter than ||, so this early return happens in
                                    // two cases. One is when the task URL contains no IP and
                                    // speedLimit is within 3 days of now. The other is when this
                                    // video id is already in requestedVideoIds, whatever the URL
                                    // is.
                                    return@subscribe
                                }
                                val videoData = it.task.tag as? DownloadVideoData
                                videoData?.apply {
                                    // The id is recorded before the request is sent. A second
                                    // failure while the request is still in flight therefore does
                                    // not send another request.
                                    videoId?.run {
                                        requestedVideoIds.add(this)
                                    }
                                    ApiRequestHelper.getInstance().requestWithCallback(
                                        null,
                                        ApiRequestHelper.getBasicService2().getNewPlayUrlList(videoId),
                                        object : SimpleResponseCallback<DefinitionModel?>() {
                                            override fun onSuccess(result: DefinitionModel?,
                                                                   info: ResponseCallback.ResponseInfo?) {
                                                handleModel(result, info)
                                            }

                                            // A failed request is dropped. Because the id is
                                            // already recorded, this video gets no further
                                            // alternate-URL attempt.
                                            override fun onFailure(msg: String?, onErrorCode: Int) {
                                            }

                                            private fun handleModel(result: DefinitionModel?,
                                                                    info: ResponseCallback.ResponseInfo?) {
                                                result?.run {
                                                    // Only the first sd entry is used. An empty list
                                                    // leaves the task in its failed state.
                                                    if (sd.isEmpty()) return
                                                    val playUrl = sd[0]
                                                    val url = playUrl.download
                                                    // This uses the same decoding rule as downloadVideo:
                                                    // an http URL is used directly, and anything else is
                                                    // decrypted first.
                                                    val playURL = when (TextFormatUtils.isHttpUrl(url)) {
                                                        true -> url
                                                        else -> AesCrypto.decryptDefault(url)
                                                    }
                                                    // If the new URL equals the current one, nothing
                                                    // changes and the task stays failed.
                                                    if (TextUtils.equals(playURL, videourl)) return
                                                    // The tag and the task are updated before resuming.
                                                    // The failure log and the speed report read the tag,
                                                    // so both then carry the new source and URL.
                                                    userkey = playUrl.cdn_source
                                                    videourl = playURL
                                                    it.task.url = playURL
                                                    downloader.resumeTask(it.task)
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    }
                    // A finished task counts the event and reports speed. The speed report does
                    // nothing unless the tag is a DownloadVideoData.
                    3 -> {
                        StatUtils.countEvent(
                            GlobalApplication.getAppContext(),
                            "EVENT_DOWNLOAD_FINISH")
                        reportDownloadSpeed(it.task)
                    }
                    else -> {
                    }
                }
            }
    }

    /**
     * Uses the video's vid as the task id. Throws when that id is already queued, when the file
     * cannot be created, or when the decoded URL is empty. Returns with only a toast when no title
     * is found.
     */
    @Throws(DownloadException::class)
    fun downloadVideo(video: TDVideoModel, playUrl: PlayUrl) {
        val videoId = video.vid
        val currentTask = downloader.getTask(videoId)
        if (currentTask != null) {
            throw DownloadException("已经在下载列表中")
        }
        // Type 1 uses title. Other types use down_title, and an empty result falls back to title.
        // Slashes become underscores so the name cannot create subfolders; for example "a/b"
        // becomes "a_b".
        var fileName =
            when (video.video_type) {
                1 -> video.title.replace("/", "_")
                else -> video.down_title?.replace("/", "_") ?: ""
            }
        if (fileName.isEmpty()) {
            fileName = video.title?.replace("/", "_") ?: ""
        }
        if (fileName.isEmpty()) {
            ToastUtil.getInstance().showToast5("下载文件标题不能为空！")
            return
        }
        // When creation fails, the toast is shown and the exception is also thrown, so callers see
        // both.
        val cacheFile = MediaUtil.createCacheFile(fileName)
        if (null == cacheFile) {
            ToastUtil.getInstance().showToast5("创建文件失败")
            throw DownloadException("创建文件失败")
        }
        val url = playUrl.download
        val playURL = when (TextFormatUtils.isHttpUrl(url)) {
            true -> url
            else -> AesCrypto.decryptDefault(url)
        }
        if (TextUtils.isEmpty(playURL)) {
            throw DownloadException("下载失败，请重新点击下载")
        }

        val userkey = playUrl.cdn_source
        // A missing or empty define gives -1. Otherwise the value is parsed with parseIntSafe.
        val playDefinition =
            if (!TextUtils.isEmpty(playUrl.define)) TextFormatUtils.parseIntSafe(playUrl.define) else -1
        val downloadData = DownloadVideoData(videoId, fileName, 0, null,
            System.currentTimeMillis(), System.currentTimeMillis(), playDefinition, video.uid,
            userkey, video.pic, "0M", playURL,
            videopath = cacheFile.absolutePath,
            videoType = video.video_type
        )
        // Task type 0 matches the video decoder in the downloader setup, so the tag is restored as
        // DownloadVideoData.
        downloader.addTask(
            DownloadTask(
                playURL, cacheFile.absolutePath, videoId,
                0, downloadData,
                0L, 0L, System.currentTimeMillis(), 0L
            )
        )
        StatUtils.countEvent(
            context,
            "EVENT_DOWNLOAD_START")
    }

    /**
     * Keyed by mp3DownloadId. Unlike downloadVideo, it returns silently when the task already
     * exists or the file cannot be created. The file failure is posted to the crash reporter.
     */
    fun downloadMp3(video: TDVideoModel, rank: Mp3Rank?) {
        val videoId = video.mp3DownloadId
        val currentTask = downloader.getTask(videoId)
        if (currentTask != null) {
            return
        }
        val fileName = video.title.replace("/", "_")
        val mp3Url = TextFormatUtils.addWebHost(video.mp3url)
        // The path stored in the music data is built under the download directory. It is separate
        // from the shared media file the task writes to below.
        val pathOfMp3 = FileUtils2.getCcDownloadDir() + "/" + fileName + ".mp3"
        val d =
            DownloadMusicData(
                mp3Url,
                pathOfMp3,
                fileName,
                null,
                video.mp3DownloadId,
                rank?.team,
                rank?.name,
                rank?.id,
                null,
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                uid = video.uid,
                mp3Md5Url = video.mp3url_md5,
            )

        // The two !! operators throw if addWebHost or downloadId returns null. This method does
        // not catch that exception.
        val mp3DownloadUrl = TextFormatUtils.addWebHost(video.mp3url)

        val cacheFile: File = MediaUtil.createSharedMediaFile(fileName)
            ?: run {
                CrashReport.postCatchedException(NullPointerException("Create file error!"))
                return
            }
        // Task type 1 matches the DownloadMusicData decoder.
        downloader.addTask(DownloadTask(
            mp3DownloadUrl!!, cacheFile.absolutePath, d.downloadId!!,
            1, d,
            0L, 0L, System.currentTimeMillis(), 0L
        ))
    }

    /**
     * The task id is the MD5 of the URL, so the same URL is queued only once. Every exception is
     * swallowed, including a null url reaching !!.
     */
    fun downloadApk(apkData : DownloadApkData) {
        try {
            val videoId = Md5Utils.md5(apkData.url)
            val currentTask = downloader.getTask(videoId)
            if (currentTask != null) {
                return
            }
            // Files go into an addownload folder under the storage directory, created when
            // missing, and are named <md5>.apk.
            val pathOfMp3 = DeviceInfo.storageDir + "addownload/"
            val dest = File(pathOfMp3)
            if (!dest.exists()) {
                dest.mkdirs()
            }

            val cacheFile = File(pathOfMp3, videoId + ".apk")
            if (!cacheFile.exists()) {
                cacheFile.createNewFile()
            }

            // Uses type 3 and passes 1 and false in the second and third addTask slots. startTask
            // fills those same slots with delay and allowNetwork.
            downloader.addTask(
                DownloadTask(
                    apkData.url!!, cacheFile.absolutePath, videoId,
                    3, apkData,
                    0L, 0L, System.currentTimeMillis(), 0L
                ),
                1,
                false
            )
        }catch (e: Exception){
        }
    }

    /**
     * The id is the MD5 of info.name. With no task in AppComponents.downloader, a new type-4 task
     * is queued. A complete task is checked against its file, and an unfinished one is paused.
     */
    fun downloadFile(info: DownloadData) {
        val task = AppComponents.downloader.findTask(Md5Utils.md5(info.name))
        if (null == task) {
            val videoId = Md5Utils.md5(info.name)
            // A second lookup is made on this component's own downloader before creating anything.
            val currentTask = downloader.getTask(videoId)
            if (currentTask != null) {
                return
            }
            val pathOfStore = FileUtils2.getModelDir()
            AppLogger.debug("info.url:${info.name} 开始下载 :$pathOfStore")
            val dest = File(pathOfStore)
            if (!dest.exists()) {
                dest.mkdirs()
            }
            // The extension comes from the name, so a name ending in model.zip is saved as
            // <md5>.zip. A name without an extension gives an empty string and a file named <md5>.
            // with a trailing dot.
            val ext = MimeTypeMap.getFileExtensionFromUrl(info.name)
            val cacheFile = File(pathOfStore, videoId + "." + ext)
            if (!cacheFile.exists()) {
                try {
                    cacheFile.createNewFile()
                } catch (e: Exception) {
                }
            }
            try {
                // Type 4 has no decoder in the downloader setup, so its tag decodes to null. The
                // task is added with enabled set to false.
                downloader.addTask(
                    DownloadTask(
                        info.name!!, cacheFile.absolutePath, videoId,
                        4, info,
                        0L, 0L, System.currentTimeMillis(), 0L
                    ),
                    enabled = false
                )
            } catch (e: Exception) {
            }
        } else {
            // The task is kept only if its file exists and the file's MD5 equals info.path. In
            // every other case the task is removed.
            if (task.isComplete()) {
                val fileComplete = File(task.localPath).exists()
                if (!fileComplete || Md5Utils.getInstance().md5OfFile(task.localPath) != info.path) {
                    AppLogger.debug("info.url:${info.name} 已下载完成 :${task.localPath} 文件不存在删除下载任务")
                    listOf(Md5Utils.md5(info.name)).run {
                        AppComponents.downloader.removeTasks(this)
                    }
                } else {
                    AppLogger.debug("info.url:${info.name} 已下载完成 :${task.localPath} 文件存在")
                }
            } else {
                // A task that exists but is not complete is paused, not restarted.
                AppComponents.downloader.pauseTask(task)
            }
        }
    }

    fun resumeAll() = downloader.loadAllTasks()

    fun loadTasks(vararg taskTypes: Int) = downloader.queryTasks(*taskTypes)

    fun findTask(taskId: String) = downloader.getTask(taskId)

    fun startTask(task: DownloadTask, delay: Int = 0, allowNetwork: Boolean = true) {
        downloader.addTask(task, delay, allowNetwork)
    }

    fun deleteTask(task: DownloadTask) {
        downloader.restartTask(task)
    }

    fun pauseTask(task: DownloadTask) {
        downloader.pauseTask(task)
    }

    fun resumeTask(task: DownloadTask) {
        downloader.resumeTask(task)
    }

    fun removeTasks(ids: Collection<String>) {
        downloader.deleteTasksByIds(ids)
    }

    fun checkTask(task: DownloadTask) = downloader.markVerifyFailed(task)

    fun updateTaskData(taskId: String, data: Any)
            = downloader.updateTaskById(taskId, data)

    /**
     * 添加或更新任务后查询任务状态
     *
     * @param task 待更新的任务
     * @return [Single] 更新结果
     */
    fun queryTaskState(task: DownloadTask) = downloader.updateTaskAndNotify(task)

    /**
     * Returns false when no task has this id. Otherwise it applies the file check below.
     */
    fun isDownloadComplete(taskId: String) = downloader.getTask(taskId)?.let {
        isFileComplete(it)
    } ?: false

    /**
     * A file counts as complete only when it exists, the total is known and positive, and its
     * length matches that total exactly. A total of 0 always counts as incomplete.
     */
    fun isFileComplete(task: DownloadTask): Boolean {
        val file = File(task.localPath)
        val fileLength = file.length()
        return file.exists() && task.totalBytes > 0 && fileLength == task.totalBytes
    }

    // 打点
    private fun reportDownloadSpeed(task: DownloadTask) {
        (task.tag as? DownloadVideoData)?.apply {
            // speedLimit and endPosition are sent in seconds as download_start and download_stop.
            // Missing ids and sources are sent as empty strings.
            val map: MutableMap<String, Any?> = mutableMapOf()
            map["vid"] = videoId.orEmpty()
            map["ishigh"] = definition.toString()
            map["download_start"] = task.speedLimit / 1000
            map["download_stop"] = task.endPosition / 1000
            map["cdn_source"] = userkey.orEmpty()
            map["lite"] = videoType.toString()
            ApiRequestHelper.getInstance().requestWithCallback(
                null,
                ApiRequestHelper.getTDLogService().cdn_downdload_speed(map),
                null
            )
        }
    }

    /**
     * The instance is created by lazy on first access; lazy's default mode synchronizes that
     * creation. gson lives here so the downloader's encode and decode lambdas share one parser.
     */
    companion object Companion2 {
        val instance: DownloadComponent
            get() = sInst
        private val sInst by lazy {
            DownloadComponent()
        }

        private val gson = Gson()
    }
}
