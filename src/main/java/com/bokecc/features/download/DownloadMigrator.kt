/*
 * Copies tasks from the old music and video download managers into the new downloader once,
 * guarded by a flag in ABParamManager. migrate() loads the new downloader's tasks. On the io
 * scheduler, the success consumer then reads both old lists, turns each usable entry into a new
 * DownloadTask tagged with music or video data, and starts it. After a run the flag is set, even
 * if some entries were skipped, so later runs return early. The error consumer clears the flag
 * instead, so the next call tries again.
 */
package com.bokecc.features.download

import com.bokecc.basic.download.DownloadManager
import com.bokecc.basic.download.DownloadQueueManager
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.sdk.DownloadItem
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadVideoData
import com.ixdatia.android.downloader.DownloadTask
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

object DownloadMigrator {

    @JvmStatic
    fun migrate() {
        AppComponents.downloader.loadTasks(1, 0)
                .observeOn(Schedulers.io())
                .subscribe(MigrateSuccessConsumer, MigrateErrorConsumer)
    }

    /**
     * Returns how many old music tasks were started in the new downloader. Entries without a URL
     * are skipped and not counted, and a null list gives 0.
     */
    private fun migrateMusic(list: List<com.bokecc.basic.download.DownloadTask>?): Int {
        var count = 0
        list?.forEach { oldTask ->
            val createTime = TimeUtils.parseDateTimeMillis(oldTask.createTime)
            // The new music file goes into the download folder as <id>.mp3, so its name does not
            // depend on the title.
            val oldMusic = DownloadMusicData(oldTask.url,
                    "${FileUtils2.getCcDownloadDir()}/${oldTask.id}.mp3",
                    oldTask.id,
                    null,
                    "${oldTask.vid}-mp3",
                    oldTask.title,
                    oldTask.thumbnail,
                    oldTask.teamName,
                    null,
                    createTime)
            if (oldTask.url != null && oldMusic.filePath != null) {
                count++
                // type 1: music task
                val task = DownloadTask(oldTask.url, oldMusic.filePath!!, oldMusic.downloadId!!
                        , 1, oldMusic, 0, oldTask.totalSize, createTime, 0)
                if (oldTask.state.ordinal == 3) task.endPosition = createTime

                AppComponents.downloader.startTask(task)
            }
        }
        return count
    }

    /**
     * Returns how many old video items were started. Items missing a video URL or video id are
     * skipped, and a null list gives 0.
     */
    private fun migrateVideo(list: List<DownloadItem>?): Int {
        var count = 0
        list?.forEach { oldTask ->
            val createTime = oldTask.createTime?.time ?: System.currentTimeMillis()
            // Slashes in the title become underscores so the title stays one file name; a title of
            // a/b gives a_b.mp4 in the old video folder.
            val filePathNew = "${oldTask.videoPath}/${oldTask.title.replace("/", "_")}.mp4"

            if (oldTask.videoUrl != null && oldTask.videoId != null) {
                count++
                val data = DownloadVideoData(oldTask.videoId, oldTask.title,
                        0, null, System.currentTimeMillis(), System.currentTimeMillis(),
                        oldTask.definition, oldTask.userId, oldTask.userKey,
                        oldTask.pic, oldTask.videoSize, oldTask.videoUrl,
                        filePathNew, "", 1)
                // type 0: video task
                val task = DownloadTask(oldTask.videoUrl, filePathNew,
                        oldTask.videoId, 0, data, 0, 0, createTime, 0)
                // map the old status codes to the new downloader's states
                val status = when (oldTask.status) {
                    // For example, an old status of 400 becomes 3, and any code outside these
                    // four, such as 150, becomes 2.
                    100 -> 0
                    200 -> 1
                    300 -> 4
                    400 -> 3
                    else -> 2
                }
                task.status = status
                // A finished item (3) is kept as finished only if its file has bytes.
                // File.length() gives 0 for a missing or empty file, which sets the task back to
                // status 0; otherwise both byte counts take the file size.
                if (status == 3) {
                    val exist = File(filePathNew).length()
                    if (exist == 0L) {
                        task.status = 0
                    } else {
                        task.downloadedBytes = exist
                        task.totalBytes = exist
                        task.endPosition = task.speedLimit
                    }
                }

                AppComponents.downloader.startTask(task)
            }
        }
        return count
    }

    private object MigrateSuccessConsumer : Consumer<List<DownloadTask>> {
        override fun accept(t: List<DownloadTask>?) {
            // Once the flag is set, later successful loads copy nothing.
            if (ABParamManager.isNewDownloadMigrated(false)) return

            var (oldCount, count) = 0 to 0
            val musicList = DownloadManager.getInstance().tasks
            val videoList = DownloadQueueManager.getInstance().items
            // Two present, empty old lists mean there is nothing to copy, so the flag is set
            // without logging. A null list does not take this path and counts as 0 below.
            if (musicList != null && musicList.isEmpty() && videoList != null && videoList.isEmpty()) {
                ABParamManager.setNewDownloadMigrated(true)
                return
            }
            // oldCount covers every old entry while count covers only those started, so the logged
            // pair shows how many were skipped.
            oldCount = (musicList?.size ?: 0) + (videoList?.size ?: 0)
            count += migrateMusic(musicList)
            count += migrateVideo(videoList)

            ABParamManager.setNewDownloadMigrated(true)
            AppComponents.log.logKeyValues(
                    "download_migrate_success",
                    "oldCount", oldCount,
                    "count", count
            )
        }
    }

    private object MigrateErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            CrashReport.postCatchedException(t)
            // Clearing the flag keeps the success path open for the next migrate() call.
            ABParamManager.setNewDownloadMigrated(false)
            AppComponents.log.logKeyValues(
                    "download_migrate_error",
                    "msg", "error: $t"
            )
        }
    }
}
