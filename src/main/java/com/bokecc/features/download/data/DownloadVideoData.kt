/*
 * One video download record that extends DownloadData; every property is mutable and has a
 * default, so an empty instance can be filled in field by field.
 */
package com.bokecc.features.download.data

/**
 * Of all the properties, only showrank defaults to an empty string rather than null.
 */
data class DownloadVideoData(
        // 视频id
        var videoId: String? = null,
        // 视频标题
        var title: String? = null,

        // 进度
        var progress: Int = 0,
        var progressText: String? = null,
        // 创建下载任务时间
        var createTime: Long = 0,
        // 更新下载任务时间
        var upDateTime: Long = 0,
        // 下载的视频清晰度
        var definition: Int = 0,
        var userid: String? = null,
        var userkey: String? = null,
        var pic: String? = null,
        var videosize: String? = null,
        var videourl: String? = null,
        var videopath: String? = null,
        var showrank: String? = "",

        var videoType: Int = 0

) : DownloadData()
