package com.ixdatia.android.downloader.db

/**
 * One row of the download_info table (see DownloadDbHelper for the columns).
 */
class DownloadInfo(
    val id: Int,
    val url: String,
    val localPath: String,
    val state: Int,
    val contentSize: Long,
    val doneSize: Long,
    val uniqueId: String,
    val extraType: Int,
    val extraData: ByteArray,
    val createTime: Long,
    val completeTime: Long,
    val mode: Int,
    val backup: Int
)
