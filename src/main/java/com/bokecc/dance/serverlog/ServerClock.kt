/*
 * Estimates the server's clock on the device and keeps that estimate across app restarts. Each
 * sync sends a timestamp request and records, through an event listener, when the request headers
 * went out. From the response it derives two offsets, one against the wall clock and one against
 * time since boot, and saves both to preferences. init() runs one sync at once and then one every
 * five minutes while the app is in the foreground. The offsets are volatile so readers on other
 * threads see the latest sync.
 */
package com.bokecc.dance.serverlog

import android.content.Context
import android.os.SystemClock

import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.GlobalApplication
import com.google.gson.reflect.TypeToken
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.app.Constants
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.BaseModel
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import okhttp3.Call
import okhttp3.Callback
import okhttp3.EventListener
import okhttp3.Request
import okhttp3.Response

object ServerClock {
    private val prefs = GlobalApplication.getAppContext().getSharedPreferences(
        "app_server_time",
        Context.MODE_PRIVATE
    )

    @Volatile
    private var timeDiff: Long = prefs.getLong("current_time_diff", 0)

    @Volatile
    private var elapsedRealtimeDiff: Long = prefs.getLong("elapsed_realtime_diff", 0)
        /**
         * bootTime is the wall-clock moment of the last boot, and it stays within a few
         * milliseconds across app restarts in the same boot. A reboot, or the user moving the wall
         * clock by more than 3 s, pushes it past the 3000 ms tolerance. On the first run the
         * stored value is 0, so the offset is reset then as well.
         */
        init {
            val boot = bootTime()
            val lastBootTime = prefs.getLong("last_boot_time", 0)
            AppLogger.debug("ServerTime", "bootTime:$boot, lastBootTime:$lastBootTime")
            // The boot time changed, so the stored elapsed-realtime offset is stale
            if (abs(boot - lastBootTime) > 3000) {
                AppLogger.debug("ServerTime", "reset elapsedRealtimeDiff")
                elapsedRealtimeDiff = 0
            }
            prefs.edit()
                .putLong("last_boot_time", boot)
                .putLong("elapsed_realtime_diff", elapsedRealtimeDiff)
                .apply()
    }

    private var initialized = false

    @JvmStatic
    fun init() {
        if (initialized) return
        requestServerTime()
        startPeriodicSync()
        initialized = true
    }

    private fun startPeriodicSync() {
        AutoDisposeUtils.dispose(timerDisposable)
        AppLogger.debug("ServerTime","serverTime:"+currentServerTime())
        // The first tick comes after five minutes because init already sent one request. Ticks are
        // dropped while the app is in the background. A tick carries only a counter and just
        // triggers another request.
        timerDisposable = Flowable.interval(300000, TimeUnit.MILLISECONDS)
            .filter(NotInBackgroundFilter)
            .onBackpressureLatest()
            .subscribe(SyncTimeConsumer)
    }

    private var timerDisposable: Disposable? = null;

    private object NotInBackgroundFilter : Predicate<Long> {
        override fun test(t: Long): Boolean {
            return isNotInBackground(t)
        }

        private fun isNotInBackground(t: Long): Boolean {
            return !AppComponents.activity.isInBackground
        }
    }

    private object SyncTimeConsumer : Consumer<Long> {
        override fun accept(t: Long) {
            syncTime(t)
        }

        private fun syncTime(t: Long) {
            AppLogger.debug("ServerTime","serverTime:"+currentServerTime())
            requestServerTime()
        }
    }

    @JvmStatic
    fun currentServerTime(): Long {
        // The since-boot offset is preferred because elapsedRealtime is not affected by wall-clock
        // changes. A value of 0 means no sync since boot, so the code falls back to the wall-clock
        // offset. That offset is also 0 if no sync has ever succeeded, which gives plain device
        // time.
        return if (elapsedRealtimeDiff != 0L)
            SystemClock.elapsedRealtime() + elapsedRealtimeDiff
        else
            System.currentTimeMillis() + timeDiff
    }

    @JvmStatic
    fun toServerTime(systemTime: Long): Long {
        // Uses only the wall-clock offset, so the argument must be a
        // System.currentTimeMillis-style value.
        return systemTime + timeDiff
    }

    private class TimeSyncCallback(val ref: Ref.LongRef) : Callback {
        @Suppress("UNCHECKED_CAST")
        override fun onResponse(call: Call, response: Response) {
            val responseAtMillis = response.receivedResponseAtMillis()
            // Any failure here, such as a missing body or bad JSON, is swallowed and the previous
            // offsets stay in place.
            runCatching {
                val model = JsonHelper.getInstance()
                    .fromJson<BaseModel<Map<String, Long>>>(
                        response.body()!!.string(),
                        TimeResponseType().type
                    )
                model.datas["time"]?.let { remoteTime ->
                    val estimateTime = remoteTime + responseAtMillis - ref.element
                    timeDiff = estimateTime - System.currentTimeMillis()
                    elapsedRealtimeDiff = estimateTime - SystemClock.elapsedRealtime()
                    prefs.edit()
                        .putLong("current_time_diff", timeDiff)
                        .putLong("elapsed_realtime_diff", elapsedRealtimeDiff)
                        .apply()
                }
            }
        }

        override fun onFailure(call: Call, e: IOException) {
        }
    }

    private fun bootTime() = System.currentTimeMillis() - SystemClock.elapsedRealtime()

    private fun requestServerTime() {
        runCatching {
            val builder = ApiClient.getInstance().httpClient.newBuilder()
            // The listener is attached via reflection to record when the request headers were sent
            val method = builder::class.java.getMethod(
                "eventListener",
                EventListener::class.java
            )
            // This ref is shared: the listener writes the send time into it and the callback reads
            // it.
            val ref = Ref.LongRef().apply { element = 0L }
            method.invoke(builder, RequestHeadersListener(ref))
            builder.build().newCall(
                Request.Builder().url(Constants.getBaseUrl() + "api.php?mod=log&ac=timestamp").build()
            ).enqueue(TimeSyncCallback(ref))
        }.onFailure {
            CrashReport.postCatchedException(it)
        }
    }

    private class RequestHeadersListener(val ref: Ref.LongRef) : EventListener() {
        override fun requestHeadersEnd(call: Call, request: Request) {
            super.requestHeadersEnd(call, request)
            ref.element = System.currentTimeMillis()
        }
    }

    private class TimeResponseType : TypeToken<BaseModel<Map<String, Long>>>()
}
