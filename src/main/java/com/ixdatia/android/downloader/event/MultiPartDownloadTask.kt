/*
 * Downloads one URL as three byte ranges in parallel and joins them into the output file. start
 * runs on the caller's thread: download learns the total length if needed, splits it into three
 * ranges, runs one PartDownloader per range on a three-thread pool, and blocks until all of them
 * finish. Each part writes its own outputPath-partN file and reports its byte count to
 * PartProgressConsumer, which sums the three counts into one ProgressEvent. Only when every part
 * ends in state 3 are the part files appended in order 0, 1, 2 and deleted.
 */
package com.ixdatia.android.downloader.event

import com.ixdatia.android.downloader.HttpErrorException
import com.ixdatia.android.downloader.StopException
import com.ixdatia.android.downloader.http.ContentLengthFetcher
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.processors.PublishProcessor
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 多线程分段下载.
 *
 */
internal class MultiPartDownloadTask(
    val url: String,
    private val outputPath: String,
    private var totalLength: Long
) : DownloadTask {

    // TODO change variable name
    override var state: Int
        get() = this.state2.get()
        set(value) {
            this.state2.set(value)
        }

    /**
     * Atomic because stop may be called from another thread while start blocks in download.
     */
    private val state2 = AtomicInteger(0)
    private var parts: List<PartDownloader>? = null
    /**
     * The pool is shut down at the end of download, so the parts of one task can be run only once;
     * a second start would be rejected, and that exception ends in state 2.
     */
    private val executor = Executors.newFixedThreadPool(3, DownloadThreadFactory)  // 用于执行分段下载, 并发数 3
    /**
     * Serialized because all three part threads emit through PartProgressConsumer at the same
     * time.
     */
    private val progressSubject = PublishProcessor.create<ProgressEvent>().toSerialized()
    /**
     * Bytes held per part, seeded from existing part file lengths so resumed progress starts from
     * the kept bytes.
     */
    private val partProgress = Array<Long>(3) { 0L }

    override var error: Throwable? = null

    override val progress: Flowable<ProgressEvent>
        get() = progressSubject.hide()

    override fun start() {
        try {
            throwIfStopped()
            state = 1
            download()
        } catch (e: StopException) {
            state = 4
        } catch (e: Exception) {
            state = 2
            error = e
        }
    }

    /**
     * Running parts see their state 4 at the next read of their loop and leave it.
     */
    override fun stop() {
        state = 4
        parts?.forEach { it.stop() }
    }

    private fun throwIfStopped() {
        if (state == 4) {
            throw StopException()
        }
    }

    @Throws(
        HttpErrorException::class,
        IOException::class,
        InterruptedException::class
    )
    private fun download() {
        if (totalLength <= 0L) { // fetch content length.
            totalLength = ContentLengthFetcher.fetchContentLength(url)
        }

        throwIfStopped()

        // A finished merged file is recognized only when its length equals totalLength exactly.
        val downloadedSize = File(outputPath).length()
        if (downloadedSize == totalLength) { // 已下载完毕
            progressSubject.onNext(ProgressEvent(url, downloadedSize, totalLength))
            state = 3
            return
        }

        // Example: totalLength 300 gives step 100 and ranges 0-100, 101-200 and 201-300.
        val step = totalLength / 3

        val tempParts = (0 until 3).map {
            val rangeStart:Long
            val rangeEnd:Long
            if (it == 0) {
                rangeStart = 0L
            } else {
                rangeStart = it * step + 1
            }

            if (it == 2) {
                rangeEnd = totalLength
            } else {
                rangeEnd = (it + 1) * step
            }

            val output = "$outputPath-part$it"
            partProgress[it] = File(output).length()
            PartDownloader(url, output, rangeStart, rangeEnd)
        }

        parts = tempParts

        // Subscribing before execute means no early progress is missed, since a PublishProcessor
        // does not replay.
        tempParts.forEachIndexed { index, it ->
            it.progress.onBackpressureLatest().subscribe(PartProgressConsumer(index, this@MultiPartDownloadTask))
            executor.execute(it)
        }
        executor.shutdown()
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
        val downloadComplete = tempParts.all { it.state.get() == 3 }
        if (!downloadComplete) {
            // A stopped task keeps state 4; otherwise the first part error, if any, is kept.
            if (state != 4) {
                state = 2
                error = tempParts.mapNotNull { it.error }.firstOrNull()  // 只取第1个错误
            }
            return
        }

        File(outputPath).delete()

        // Each part is appended at the current end of the output, so the order 0, 1, 2 fixes the
        // byte order.
        FileOutputStream(File(outputPath)).channel.use { outCh ->
            tempParts.forEach {
                FileInputStream(it.targetFile).channel.use { inCh ->
                    outCh.transferFrom(inCh, outCh.size(), outCh.size() + inCh.size())
                }
                File(it.targetFile).delete()
                throwIfStopped()
            }
        }

        state = 3
    }

    private class PartProgressConsumer(
        private val index: Int,
        private val task: MultiPartDownloadTask
    ) :
        Consumer<Long> {
        override fun accept(t: Long) {
            onProgress(t)
        }

        fun onProgress(progress: Long) {
            task.partProgress[index] = progress
            // Example: parts holding 40, 100 and 7 bytes give an event of 147 of totalLength.
            val downloadSum = task.partProgress.sum()
            task.progressSubject.onNext(ProgressEvent(task.url, downloadSum, task.totalLength))
        }
    }
    
    private object DownloadThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable?): Thread {
            val thread = Thread(r)
            thread.name = "td-mt-download-unit-" + thread.id
            return thread
        }
    }

    companion object
}
