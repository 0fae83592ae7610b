/*
 * Turns done and total bytes into a floored whole percent; for example, 512 of 2048 gives 25.
 */
package com.ixdatia.android.downloader.util

/**
 *  下载进度计算
 * */
object ProgressUtil {

    fun calculatePercent(doneSize: Long, contentSize: Long):Int{
        val percent=Math.floor(doneSize.toDouble()/contentSize.toDouble() * 100).toInt()
        return percent
    }


}
