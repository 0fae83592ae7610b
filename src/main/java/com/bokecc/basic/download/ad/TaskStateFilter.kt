/*
 * Passes only state changes whose task uniqueId equals the given key, casting each item to
 * DownStateChange first.
 */
package com.bokecc.basic.download.ad

import com.ixdatia.android.downloader.DownStateChange
import io.reactivex.functions.Predicate

class TaskStateFilter(private val packageName: String) : Predicate<Any> {
    override fun test(t: Any): Boolean {
        return matchesTask(t as DownStateChange)
    }

    private fun matchesTask(event: DownStateChange): Boolean {
        return event.task.uniqueId == packageName
    }
}
