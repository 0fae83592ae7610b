/*
 * Holds the one OkHttpClient used by the download tasks and fetches a URL's content length with a
 * plain GET.
 */
package com.ixdatia.android.downloader.http

import android.util.Log
import com.ixdatia.android.downloader.HttpErrorException
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

object ContentLengthFetcher {

    /**
     * Created on first use and shared by every task, with 15-second connect and read timeouts.
     */
    val sHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Any status other than 200, or a missing body, throws HttpErrorException; the response is
     * closed before the body is read, and an unknown length comes back as -1.
     */
    @Throws(HttpErrorException::class, IOException::class)
    fun fetchContentLength(url: String): Long {
        val requestBuilder = Request.Builder()
            .url(url)
        val rsp = sHttpClient.newCall(requestBuilder.build()).execute()
        val responseCode: Int = rsp.code()
        if (responseCode != 200 || rsp.body() == null) {
            Log.e("downloader", "responseCode:$responseCode")
            rsp.close()
            throw HttpErrorException("Http request error: $responseCode, msg: ${rsp.message()}")
        }

        val contentLength: Long = rsp.body()!!.contentLength()
        rsp.close()
        return contentLength
    }
}
