/*
 * Converts a download progress event into a whole percent, rounded up; 1 of 3 bytes gives 33.33,
 * reported as 34.
 */
package com.bokecc.dance.app.components

import com.ixdatia.android.downloader.event.ProgressEvent
import io.reactivex.functions.Function
import kotlin.math.ceil

internal class ProgressMapper : Function<ProgressEvent, Int> {
    override fun apply(event: ProgressEvent): Int {
        return toPercent(event)
    }

    fun toPercent(event: ProgressEvent): Int {
        return ceil(event.doneSize.toDouble() / event.contentSize.toDouble() * 100).toInt()
    }

    companion object {
        val Instance = ProgressMapper()
    }
}
