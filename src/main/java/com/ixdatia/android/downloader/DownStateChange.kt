/*
 * Event holding a task with the state it left and the state it entered.
 */
package com.ixdatia.android.downloader

data class DownStateChange(val task: DownloadTask, val oldState: Int, val newState: Int) : DownEvent()
