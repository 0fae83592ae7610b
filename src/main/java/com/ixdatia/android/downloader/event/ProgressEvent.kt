package com.ixdatia.android.downloader.event

/**
 *  下载进度事件通知
 * @param url 下载地址
 * @param doneSize 即时总已下载大小
 * @param contentSize 即时文件总大小
 */
data class ProgressEvent(val url:String,val doneSize:Long,val contentSize:Long)
