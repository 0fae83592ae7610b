/*
 * Holds a downloaded music track's metadata as mutable, mostly nullable properties. PlayAnimator
 * plays filePath, refusing it when null or empty, and logs mp3id, which falls back to -1.
 */
package com.bokecc.features.download.data

data class DownloadMusicData constructor(
    var url: String? = null,
    var filePath: String? = null,
    var title: String? = null,
    var thumbnail: String? = null,
    var downloadId: String? = "",
    var teamName: String? = null,
    var mp3name: String? = null,
    var mp3id: String? = null,
    var definition: String? = null,
    var createTime: Long = 0,
    var upDateTime: Long = 0,
    var uid: String? = null,
    var mp3Md5Url: String? = null
) : DownloadData() {
}
