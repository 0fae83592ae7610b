package com.bokecc.basic.download

import com.bokecc.sdk.mobile.net.b

class DownloadCache {
    companion object {
        private val cache = mutableMapOf<String, b>()
        fun getCache() = cache
    }
}
