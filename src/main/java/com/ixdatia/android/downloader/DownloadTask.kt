/*
 * Represents one download: URL, target path, byte counts and a downloader attached by
 * DownloadDispatcher. run executes that downloader, copies its final state and error onto the
 * task, and emits before/after state pairs that observeState exposes. Status codes used here are 1
 * started, 2 failed and 3 completed.
 */
package com.ixdatia.android.downloader

import com.ixdatia.android.downloader.event.DownloadTask as BaseDownloadTask
import com.ixdatia.android.downloader.util.ProgressUtil
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger

class DownloadTask(
    var url: String,
    var localPath: String,
    /* uuid, 必须保证业务层的唯一性 */
    val uniqueId: String,
    /* 任务id */
    val taskId: Int,
    var tag: Any? = null, var downloadedBytes: Long = 0,
    var totalBytes: Long = 0,
    val speedLimit: Long = 0,
    var endPosition: Long = 0
) : Runnable {

    /* 0: auto select, 2: multi part, others: single file */
    var mode = 0
    /**
     * Null until assigned; while null, run and cancel do nothing and getEventStream returns null.
     */
    var downloader: BaseDownloadTask? = null
    var error: Throwable? = null
    var enabled: Boolean = true
        set(value) {
            field = value
        }

    fun getEnabledFlag(): Int = if (enabled) 1 else 0

    /**
     * 任务的运行状态（非业务状态）
     */
    private val status2 = AtomicInteger(0)

    /**
     * Backed by an AtomicInteger so other threads read the latest value.
     */
    var status: Int
        get() = status2.get()
        set(i) = status2.set(i)

    /**
     * 记录状态变化（未进行持久化）
     */
    private var stateSubject = PublishSubject.create<Pair<Int, Int>>()

    /**
     * 下载任务执行函数
     */
    override fun run() {
        downloader?.run {
            // 1: started
            status = 1
            // Emits (previous downloader state, 1), so a downloader in state 0 gives (0, 1).
            stateSubject.onNext(state to 1)
            start()
            status = state
            this@DownloadTask.error = error
            stateSubject.onNext(1 to state)
            stateSubject.onComplete()
            // A completed subject takes no further events, so a fresh one serves the next run, and
            // observers must call observeState again.
            stateSubject = PublishSubject.create()
        }
    }

    /**
     * 返回该任务是否已经完成
     */
    fun isComplete(): Boolean {
        // 3: completed
        return if (status == 3 ||
            downloadedBytes > 0 && downloadedBytes == totalBytes) {
            // Byte counts alone can also mark completion, as with 500 of 500, but 0 of 0 does not.
            true
        } else false
    }

    /**
     * 计算当前进度百分比
     */
    val progress: Int get() = ProgressUtil.calculatePercent(downloadedBytes, totalBytes)

    /**
     * 重置当前下载的状态为下载失败
     */
    fun fail(e: Throwable) {
        // 2: failed
        downloader?.state = 2
        // Set even without a downloader, so the failure still shows in status.
        status = 2
        error = e
    }

    /**
     * 获取当前下载的进度流
     */
    fun getEventStream() = downloader?.progress

    /**
     * 取消下载任务
     */
    fun cancel() = downloader?.stop()

    /**
     * hide() stops callers from casting back to the subject and pushing states into it.
     */
    fun observeState(): Observable<Pair<Int, Int>> = stateSubject.hide()
}
