/*
 * Holds one download item's data with its state, progress, optional user and selection flag. The
 * helpers branch on the runtime type of data, and titles fall back to "".
 */
package com.bokecc.features.download.data

import com.ixdatia.datasdk.model.MyDownloadUserBean

data class DownloadUiUnit<T>(val data: T, var state: Int, var progress: Int, var user: MyDownloadUserBean? = null, var selected: Boolean = false) {
    fun isVideo(): Boolean {
        return data is DownloadVideoData
    }

    fun getTitle(): String {
        return when (data) {
            is DownloadVideoData -> data.title ?: ""
            is DownloadMusicData -> data.title ?: ""
            else -> ""

        }
    }
}
