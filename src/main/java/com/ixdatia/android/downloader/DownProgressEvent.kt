package com.ixdatia.android.downloader

/**
 * 下载进度事件
 *
 * @property task 下载任务
 * @property progress 当前下载进度
 */
data class DownProgressEvent(val task: DownloadTask, val progress: Int) : DownEvent()
