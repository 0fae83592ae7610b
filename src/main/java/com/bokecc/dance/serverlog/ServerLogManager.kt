/*
 * Stores tracking events in a local database and uploads them later in batches. saveEvent turns a
 * URL's query parameters into a JSON object and inserts it with its timestamp. The periodic flush
 * reads up to 10 rows at a time, posts them as one JSON array, and deletes them only after a
 * successful response. Inserts and flushes run on the same single-thread scheduler, so they never
 * overlap.
 */
package com.bokecc.dance.serverlog

import android.net.Uri

import com.bokecc.dance.serverlog.persist.EventLogEntity
import com.bokecc.dance.serverlog.persist.OfflineLogDB
import com.ixdatia.android.monitor.interceptor.HeaderInterceptor
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.app.Constants

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.internal.schedulers.SingleScheduler
import io.reactivex.Single

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 埋点日志离线管理器
 */
object ServerLogManager {

    private val offlineLogDb = OfflineLogDB.inst()
    private val scheduler = SingleScheduler()
    private var scheduled = false
    private val logApi: LogApi = run {
        val retrofit = Retrofit.Builder()
            .baseUrl(Constants.getLogUrl())
            .addConverterFactory(GsonConverterFactory.create(JsonHelper.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(ApiClient.getInstance().httpClient.newBuilder().addInterceptor(HeaderInterceptor()).build())
            .build()
        retrofit.create(LogApi::class.java)
    }

    @JvmStatic
    @Synchronized
    fun schedulePeriodicFlush() {
        // The synchronized method and the flag together stop repeated calls from starting a second
        // timer.
        if (scheduled) return
        // The first flush runs 5 s after scheduling, then every 60 s. Ticks that arrive while a
        // flush is still running collapse to the latest one.
        Flowable.interval(5, 60, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .observeOn(scheduler).subscribe(LogUploadConsumer, ErrorIgnoreConsumer)
        scheduled = true
    }

    @JvmStatic
    fun saveEvent(data: String, ts: Long) {
        val urlParser = Uri.parse(data)
        // Keeps one entry per parameter name, holding that name's first value. For example,
        // "x?a=1&b=2" is stored as {"a":"1","b":"2"}.
        val map = urlParser.queryParameterNames
            .map { Pair(it, urlParser.getQueryParameter(it)) }
            .fold(mutableMapOf<String, String?>()) { m, p ->
                m[p.first] = p.second; m
            }
        val eventLog = EventLogEntity(JsonHelper.getInstance().toJson(map), ts)
        Single.fromCallable<Unit> { offlineLogDb.eventLogDao().insertLogs(listOf(eventLog)) }
            .subscribeOn(scheduler).subscribe()
    }

    private object LogUploadConsumer : Consumer<Long> {
        override fun accept(t: Long) {
            flushLogs(t)
        }

        // Uploads stored logs in batches of 10 until none are left or an upload fails
        private fun flushLogs(timestamp: Long) {
            while (true) {
                val logs = offlineLogDb.eventLogDao().loadEventLogs(10)
                if (logs.isEmpty()) return
                val json = logs.map {
                    JSONObject().apply {
                        put("ts", it.timestamp)
                        put("data", JSONObject(it.data))
                    }
                }.fold(JSONArray()) { objs, obj -> objs.apply { put(obj) } }
                val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
                kotlin.runCatching {
                    // A non-2xx status or a thrown error ends this flush and leaves the batch in
                    // the database for the next tick. On success the loop fetches the next batch.
                    if (logApi.uploadLogs(body).execute().isSuccessful) {
                        offlineLogDb.eventLogDao().removeLogs(logs)
                    } else {
                        return
                    }
                }.onFailure {
                    return
                }
            }
        }
    }

    private object ErrorIgnoreConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ignoreError(t)
        }

        private fun ignoreError(t: Throwable) {
        }
    }

    /**
     * The path starts with a slash, so Retrofit resolves it against the host root of the log base
     * URL and drops any path that URL has.
     */
    interface LogApi {
        @Headers("Content-Type: application/json", "Accept: application/json")
        @POST("/log/offline")
        fun uploadLogs(@Body body: RequestBody): Call<ResponseBody>
    }
}
