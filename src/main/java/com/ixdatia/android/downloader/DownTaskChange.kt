/*
 * Event holding a list of tasks together with an integer change code.
 */
package com.ixdatia.android.downloader

data class DownTaskChange(val tasks: List<DownloadTask>, val change: Int) : DownEvent()
