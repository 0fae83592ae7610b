/*
 * RxJava mapping function that turns a list of download tasks into the number whose status equals
 * 3; an empty list gives 0.
 */
package com.bokecc.dance.fragment

import com.ixdatia.android.downloader.DownloadTask
import io.reactivex.functions.Function

object FinishedTaskCounter : Function<List<DownloadTask>, Int> {
    override fun apply(t: List<DownloadTask>): Int {
        return countFinishedTasks(t)
    }
    private fun countFinishedTasks(tasks: List<DownloadTask>): Int {
        var count = 0

        for (task in tasks) {
            if (task.status == 3) {
                ++count
            }
        }

        return count
    }
}
