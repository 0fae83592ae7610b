/*
 * Collects app log events in a local database and uploads them at intervals as a JSON array over
 * Retrofit. logKeyValues and logMap build a body with time, param, key and any provider fields,
 * serialize it with Gson and store it through DeltaLogDao. A Flowable timer calls upload, which
 * sends up to limitCount stored events and deletes them only after the request succeeds. The
 * inserts and the uploads both run on one SingleScheduler, so they never overlap, and only one
 * instance may be constructed per process.
 */
package com.ixdatia.android.monitor

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.ixdatia.android.monitor.interceptor.HeaderInterceptor
import com.ixdatia.android.monitor.api.LogApi
import com.ixdatia.android.monitor.storage.DeltaLogDao
import com.ixdatia.android.monitor.storage.MonitorDbHelper
import com.ixdatia.android.monitor.storage.MonitorEntity
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.internal.schedulers.SingleScheduler
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class TDAppLog (ctx: Context,url:String,private val path:String,
                interval: Long = 10,private val limitCount:Int=15,client: OkHttpClient?=null){

    companion object{
        /**
         * The flag is set inside a synchronized block on the class; a second constructor call
         * throws only after its Retrofit client and DAO have already been built.
         */
        @Volatile
        private var isCreated = false
    }
    /**
     * A single-thread scheduler shared by event inserts and upload ticks, so they run one after
     * another.
     */
    private val observable=SingleScheduler()
    private val eventDao: DeltaLogDao
    private val retrofit : Retrofit
    private val gson : Gson
    private val _api : LogApi
    private var _infoProvider: (()-> Map<String, Any?>)?=null
    init {
        val app=ctx.applicationContext
        eventDao= DeltaLogDao(MonitorDbHelper(app))

        retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client ?: OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .build())
            .build()

        gson = Gson()
        _api = retrofit.create(LogApi::class.java)

        // With the default interval of 10, the first upload runs after 1 second and later ones
        // every 10 seconds; onBackpressureLatest drops ticks that pile up while an upload is still
        // running.
        synchronized(TDAppLog::class.java){
            if(isCreated){
                throw IllegalStateException("TDAppLog can only construct once!")
            }
            // interval is taken in seconds. Each emission triggers upload; an exception from one
            // upload is logged and later emissions still run.
            Flowable.interval(1, interval, TimeUnit.SECONDS).onBackpressureLatest()
                .observeOn(observable)
                .subscribe({  try { upload(it) } catch (e: Exception) { Log.e("TDAppLog", "upload error: e: $e") }  }, SilentErrorHandler)
            isCreated=true
        }

    }
    fun setInfoProvider(infoCb: ()->  Map<String, Any?>){
        _infoProvider = infoCb
    }

    /**
     * Log event only with key value
     *
     * @param key the event key
     * @param kvs alternating keys and values; every key must be a String
     * */
    fun logKeyValues(key: String, vararg kvs: Any?) {
        // For example, ("a", 1, "b", 2) becomes {a=1, b=2}, while ("a", 1, "b") throws.
        if (kvs.size % 2 != 0) {
            throw IllegalArgumentException("Data must be a valid list of key,value pairs")
        }
        val dataMap = mutableMapOf<String, Any?>()
        var i = 0
        while (i <kvs.size) {
            if (kvs[i] !is String)  throw IllegalArgumentException("The key ${kvs[i]} must be a string")
            dataMap[kvs[i] as String] = kvs[i + 1]
            i += 2
        }
        logMap(key, dataMap)
    }

    fun logMap(key: String, data: Map<String, Any?>) {
        // The map is copied so that later changes by the caller do not alter the deferred event.
        val param = data.toMap()
        Single.fromCallable(Callable {
            val body: MutableMap<String, Any?> = mutableMapOf()
            body["time"] = System.currentTimeMillis()
            body["param"] = param
            body["key"] = key

            // Provider entries are written after time, param and key, so a provider key with one
            // of those names replaces that value.
            if (_infoProvider != null) {
                val info = _infoProvider?.invoke()
                info?.forEach {
                    body[it.key] = it.value
                }
            }

            try {
                val json = gson.toJson(body)
                eventDao.insert2(
                    MonitorEntity(
                        0,
                        key,
                        json,
                        System.currentTimeMillis()
                    )
                )

            }catch (e: Exception){
                Log.e("TDAppLog", "error occurred: e: $e")
            }

        }).subscribeOn(observable).subscribe()
    }


    // sends a batch of stored events and deletes them once the upload succeeds
    private fun upload(t: Long) {
        val list = eventDao.queryLatest(limitCount)
        if (list.isEmpty()) return
        val jsons = list.map {
            JSONObject(it.data)
        }.toList()
        val array = JSONArray()
        jsons.forEach { array.put(it) }

        // RxJava2CallAdapterFactory.create() builds synchronous calls, so the request runs on the
        // scheduler thread and the next tick waits for it to finish.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), array.toString())
        // On failure the batch stays stored and is sent again on a later tick.
        _api.upload(path, body).subscribe({ uploaded(list) }, SilentUploadErrorHandler)
    }

    private fun uploaded(list: List<MonitorEntity>) {
        eventDao.deleteAll(list)
    }


}
