package com.ixdatia.android.downloader.event

import okhttp3.Request

/**
 * Request builders of the download requests.
 */
internal object RequestFactory {
    fun newBuilder(url: String): Request.Builder = Request.Builder().url(url)
}
