/*
 * Downloads one byte range of a URL into its own file and can resume it. run, called on a pool
 * thread, asks only for the bytes after those already in the file, appends each read chunk and
 * emits the byte count of the part file through progress. The result is left in state, using the
 * same numbers as DownloadTask, and in error; stop sets state 4, which the read loop checks before
 * each read.
 */
package com.ixdatia.android.downloader.event

import com.ixdatia.android.downloader.HttpErrorException
import com.ixdatia.android.downloader.StopException
import com.ixdatia.android.downloader.http.ContentLengthFetcher
import com.ixdatia.android.downloader.util.IoUtils
import io.reactivex.Flowable
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicInteger

/**
 * 下载文件的一部分.
 *
 * 必须支持 http 断点续传(range).
 */
internal class PartDownloader(
    private val url: String,
    val targetFile: String,
    private val rangeStart: Long,
    private val rangeEnd: Long
) : Runnable {
    private val progressSubject = io.reactivex.processors.PublishProcessor.create<Long>()
    /**
     * Atomic because stop and the owning task read and set it from other threads.
     */
    val state = AtomicInteger(0)

    var error: Throwable? = null
        private set

    val progress: Flowable<Long>
        get() = progressSubject.hide()

    override fun run() {
        var randomAccessFile: RandomAccessFile? = null
        try {
            throwIfStopped()
            state.set(1)

            val requestBuilder = RequestFactory.newBuilder(url)
            var downloadedSize = File(targetFile).length()
            // Example: rangeStart 101, rangeEnd 200 and 100 kept bytes give 201 > 200, so the part
            // counts as done without a request.
            if (rangeStart + downloadedSize > rangeEnd) {
                progressSubject.onNext(downloadedSize)
                state.set(3)
                return
            }

            // A negative start sends no Range header, so the whole body is requested.
            if (rangeStart >= 0L) {
                requestBuilder.header("Range", "bytes=${rangeStart + downloadedSize}-${rangeEnd}")
            }

            val request = requestBuilder.build()
            // "rwd" mode writes file content to the device synchronously; seeking to the file
            // length makes new bytes follow the kept ones.
            randomAccessFile = RandomAccessFile(targetFile, "rwd")
            randomAccessFile.seek(downloadedSize)
            val resp = ContentLengthFetcher.sHttpClient.newCall(request).execute()
            val buff = ByteArray(1024 * 20)
            // 416: nothing lies past the kept bytes. The last part's range ends at the total
            // length, one past its last byte, so a finished last part lands here.
            if (resp.code() == 416 && downloadedSize > 0) {
                IoUtils.close(resp.body())
                progressSubject.onNext(downloadedSize)
                state.set(3)
                return
            }
            // A status of 400 or more ends in state 2 with the status kept as error.
            if (resp.code() >= 400) {
                IoUtils.close(resp.body())
                error = HttpErrorException("http request error: ${resp.code()}")
                state.set(2)
                return
            }

            resp.body()!!.byteStream().use {
                var length: Int
                while (true) {
                    throwIfStopped()
                    length = it.read(buff, 0, 1024 * 20)
                    if (length != -1) {
                        randomAccessFile.write(buff, 0, length)
                        downloadedSize += length
                        // Caps the reported count at rangeEnd even if the server sends more.
                        if (downloadedSize >= rangeEnd) {
                            downloadedSize = rangeEnd
                        }
                        progressSubject.onNext(downloadedSize)
                    } else {
                        break
                    }
                }
            }

            state.set(3)
        } catch (e: StopException) {
            state.set(4)
        } catch (e: Exception) {
            error = e
            // An exception raised after stop keeps state 4 rather than turning it into a failure,
            // though error is still set.
            if (state.get() != 4) {
                state.set(2)
            }
        } finally {
            IoUtils.close(randomAccessFile) // 释放写文件锁
        }
    }

    fun stop() {
        state.set(4)
    }

    private fun throwIfStopped() {
        if (state.get() == 4) {
            throw StopException()
        }
    }

}
