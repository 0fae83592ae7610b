/*
 * Keeps one shared, mutable map from string keys to Downloader instances.
 */
package com.bokecc.basic.download

import com.bokecc.sdk.mobile.net.Downloader

class DownloadCache {
    companion object {
        private val cache = mutableMapOf<String, Downloader>()
        fun getCache() = cache
    }
}
