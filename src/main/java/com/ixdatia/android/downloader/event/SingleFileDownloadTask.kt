/*
 * Downloads a URL on the caller's thread into one file, resuming from its current length. download
 * learns the total length through fetchTotalLength, checks whether the file is already complete,
 * sends a Range request for the remaining bytes and appends what it reads while emitting
 * ProgressEvents. Failures are caught in download or in start and leave state 2 with error set;
 * stop only sets state 4, which the read loop checks before each read.
 */
package com.ixdatia.android.downloader.event

import android.util.Log
import com.ixdatia.android.downloader.HttpErrorException
import com.ixdatia.android.downloader.StopException
import com.ixdatia.android.downloader.http.ContentLengthFetcher
import com.ixdatia.android.downloader.util.IoUtils
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicInteger

/**
 * 单文件下载.
 *
 */
internal class SingleFileDownloadTask(
    private val url: String,
    val outputPath: String,
    private var totalLength: Long = -1
) : DownloadTask {
    private val state2 = AtomicInteger(0)
    /**
     * Serialized so events stay ordered even if emitted from more than one thread.
     */
    private val progressSubject = PublishProcessor.create<ProgressEvent>().toSerialized()

    override var error: Throwable? = null

    // TODO change variable naming
    override var state: Int
        get() = this.state2.get()
        set(value) {
            this.state2.set(value)
        }

    override val progress: Flowable<ProgressEvent>
        get() = progressSubject.hide()

    /**
     * Sends a full GET only while totalLength <= 0 and caches the result. A non-200 status or
     * missing body returns the old value, such as -1, without throwing; a body of unknown length
     * also leaves -1.
     */
    @Throws(IOException::class)
    fun fetchTotalLength(): Long {
        if (totalLength <= 0) {
            val requestBuilder = Request.Builder()
                    .url(url)
            val rsp = ContentLengthFetcher.sHttpClient.newCall(requestBuilder.build()).execute()
            val responseCode = rsp.code()
            if (responseCode != 200 || rsp.body() == null) {
                Log.e("downloader", "responseCode:$responseCode")
                rsp.close()
                return totalLength
            }

            totalLength = rsp.body()!!.contentLength()
            rsp.close()
        }

        return totalLength
    }

    override fun start() {
        try {
            throwIfStopped()
            state = 1
            download()
        } catch (e: StopException) {
            state = 4
        } catch (e: Exception) {
            error = e
            state = 2
        }
    }

    override fun stop() {
        state = 4
    }

    private fun throwIfStopped() {
        if (state == 4) {
            throw StopException()
        }
    }

    @Throws(IOException::class)
    private fun download() {
        val requestBuilder: Request.Builder = RequestFactory.newBuilder(url)
        var downloadedSize = File(outputPath).length()
        throwIfStopped()

        // A file longer than the known total forces a new request for the length.
        if (downloadedSize > fetchTotalLength()) { // local file is larger than the total length, refetch the length.
            totalLength = -1
            fetchTotalLength()
        }

        // This call repeats the request only if the length is still unknown.
        if (downloadedSize == fetchTotalLength()) { // 已下载完毕
            progressSubject.onNext(ProgressEvent(url, downloadedSize, totalLength))
            state = 3
            return
        }

        if (downloadedSize > 0) {
            // Example: 500 kept bytes and total 1000 give "bytes=500-1000"; with unknown total,
            // "bytes=500-".
            requestBuilder.header("Range", "bytes=$downloadedSize-${if (totalLength > 0) totalLength else ""}")
        }

        val request = requestBuilder.build()
        val randomAccessFile = RandomAccessFile(outputPath, "rwd")
        randomAccessFile.seek(downloadedSize)

        // Errors from this point are handled here; earlier ones, such as fetching the length or
        // opening the file, fall to the catches in start.
        try {
            throwIfStopped()

            val resp = ContentLengthFetcher.sHttpClient.newCall(request).execute()
            val buff = ByteArray(1024 * 20)
            if (resp.code() >= 400) {
                resp.close()
                throw HttpErrorException("http request error: ${resp.code()}")
            }

            resp.body()!!.byteStream().use {
                var length: Int
                while (true) {
                    throwIfStopped()
                    length = it.read(buff, 0, 1024 * 20)
                    if (length != -1) {
                        randomAccessFile.write(buff, 0, length)
                        downloadedSize += length
                        // With an unknown total (-1) the count is not capped and events carry
                        // totalLength -1.
                        if (totalLength > 0 && downloadedSize >= totalLength) {
                            downloadedSize = totalLength
                        }
                        progressSubject.onNext(ProgressEvent(url, downloadedSize, totalLength))
                    } else {
                        break
                    }
                }
            }

            state = 3
        } catch (e: StopException) {
            state = 4
        } catch (e: Exception) {
            error = e
            state = 2
        } finally {
            // Closes the file on every path, including stop and failure.
            IoUtils.close(randomAccessFile)
        }
    }
}
