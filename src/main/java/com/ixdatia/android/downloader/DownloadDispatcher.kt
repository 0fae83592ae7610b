/*
 * Picks a concrete downloader from the task's mode and stores it on task.downloader, which
 * DownloadTask.run later runs. Auto mode may make a network call first, so this runs off the main
 * thread and can throw.
 */
package com.ixdatia.android.downloader

import androidx.annotation.WorkerThread
import com.ixdatia.android.downloader.event.MultiPartDownloadTask
import com.ixdatia.android.downloader.event.SingleFileDownloadTask
import com.ixdatia.android.downloader.http.ContentLengthFetcher
import java.io.IOException

internal object DownloadDispatcher {

    /**
     * 根据任务的下载模式，创建对应的下载器
     */
    @WorkerThread
    @Throws(HttpErrorException::class, IOException::class)
    fun execute(task: DownloadTask) {
        // Replaces any downloader set earlier, so execute must come before run or the run does
        // nothing.
        task.downloader = when (task.mode) {
            /* download mode auto select */
            0    -> {
                // The size is fetched only when unknown (zero or negative), and the fetched value
                // is kept on the task.
                if (task.totalBytes <= 0) {
                    task.totalBytes = ContentLengthFetcher.fetchContentLength(task.url)
                }
                // files larger than 10 MB are downloaded in parts
                if (task.totalBytes > 0 && task.totalBytes > 10485760L) {
                    // Example: 20971520 bytes exceeds 10485760, so the download is multi-part,
                    // while exactly 10485760 bytes, or a size that is still unknown, gives
                    // single-file.
                    MultiPartDownloadTask(task.url, task.localPath, task.totalBytes)
                } else {
                    SingleFileDownloadTask(task.url, task.localPath, task.totalBytes)
                }
            }
            // Mode 2 forces multi-part without fetching the size, even when totalBytes is still 0.
            2    -> MultiPartDownloadTask(task.url, task.localPath, task.totalBytes)
            else -> SingleFileDownloadTask(task.url, task.localPath, task.totalBytes)
        }
    }
}
