package com.ixdatia.android.downloader.event

import io.reactivex.Flowable

interface DownloadTask {

    // 0: 空闲, 1: 下载中, 2: 失败, 3: 已完成, 4: 已停止
    var state: Int

    /**
     * Holds the exception that moved the task to state 2, when there is one.
     */
    val error: Throwable?

    val progress: Flowable<ProgressEvent>

    fun start()

    fun stop()
}
