package com.ixdatia.android.monitor.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks the log uploads as JSON exchanges.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .build()
        return chain.proceed(request)
    }
}
