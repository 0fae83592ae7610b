/*
 * Passes only progress events whose task uniqueId equals the given key; an item of any other type
 * fails the cast with an exception.
 */
package com.bokecc.basic.download.ad

import com.ixdatia.android.downloader.DownProgressEvent
import io.reactivex.functions.Predicate

class PackageFilter(private val packageName: String) : Predicate<Any> {
    override fun test(t: Any): Boolean {
        return matchesPackage(t as DownProgressEvent)
    }

    private fun matchesPackage(event: DownProgressEvent): Boolean {
        return event.task.uniqueId == packageName
    }
}
