/*
 * Integer codes for the kinds of downloaded data: video, music, SVGA, ad and TTF.
 */
package com.bokecc.features.download.data

object DownloadType {
    const val DATA_TYPE_VIDEO = 0
    const val DATA_TYPE_MUSIC = 1
    const val DATA_TYPE_SVGA = 2
    const val DATA_TYPE_AD = 3
    const val DATA_TYPE_TTF = 4
}
