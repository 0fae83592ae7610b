package com.ixdatia.android.monitor.api

import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Upload of a batch of monitor events (a JSON array) to the log service.
 */
interface LogApi {
    @POST
    fun upload(@Url path: String, @Body body: RequestBody): Single<ResponseBody>
}
