/*
 * Keeps ad-loading timeouts for one FragmentActivity in a ViewModel, so they live as long as that
 * activity's view-model store. The static helpers get the activity's instance through
 * ViewModelProvider and forward the call. A null activity makes them do nothing, and an activity
 * that is not a FragmentActivity makes the cast throw. Two timers, what 2 for the ad's own timeout
 * and what 1 for the 10 s default, share one main-looper Handler and deliver to whichever callback
 * was set last. onCleared drops pending messages. The object also measures the time from
 * recordStart to reportDuration and sends it as an event.
 */
package com.bokecc.dance.ads.third

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.utils.HashMapReplaceNull

class AdTimeOutViewModel : ViewModel() {

    companion object {
        @JvmStatic
        fun startTimeout(activity: Activity?, info: AdDataInfo?, callback: Handler.Callback?) {
            activity?.let {
                ViewModelProvider(
                    it as FragmentActivity
                ).get(AdTimeOutViewModel::class.java).startTimeout(info, callback)
            }
        }

        @JvmStatic
        fun startDefaultTimeout(activity: Activity?, callback: Handler.Callback?) {
            activity?.let {
                ViewModelProvider(
                    it as FragmentActivity
                ).get(AdTimeOutViewModel::class.java).startDefaultTimeout(callback)
            }
        }

        @JvmStatic
        fun cancelTimeout(activity: Activity?) {
            activity?.let {
                ViewModelProvider(
                    it as FragmentActivity
                ).get(AdTimeOutViewModel::class.java).cancelTimeout()
            }
        }

        @JvmStatic
        fun clearAll(activity: Activity?) {
            activity?.let {
                ViewModelProvider(
                    it as FragmentActivity
                ).get(AdTimeOutViewModel::class.java).clearAll()
            }
        }

        @JvmStatic
        fun recordStart(activity: Activity?) {
            activity?.let {
                ViewModelProvider(
                    it as FragmentActivity
                ).get(AdTimeOutViewModel::class.java).recordStart()
            }
        }

        @JvmStatic
        fun reportDuration(activity: Activity?, info: AdDataInfo?) {
            activity?.let {
                ViewModelProvider(
                    it as FragmentActivity
                ).get(AdTimeOutViewModel::class.java).reportDuration(info)
            }
        }

    }

    /**
     * One slot shared by both timers. Each start call replaces it, so a timer started earlier also
     * reports to the newer callback.
     */
    private var callback: Handler.Callback? = null
    private var startTime = 0L
    private val defaultWhat = 1
    private val timeoutWhat = 2
    private val defaultTimeout = 10000L
    private val fallbackTimeout = 2000L
    private var handler: Handler? = null

    init {
        // Returns false when no callback is set, so the message is then treated as unhandled.
        handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                return callback?.handleMessage(msg) ?: false
            }
        })
    }

    fun startTimeout(info: AdDataInfo?, callback: Handler.Callback?) {
        // Converts the ad's timeout in seconds to milliseconds: "5" gives 5000, and a null info or
        // timeout gives 2 * 1000. If the conversion throws, the 2000 ms fallback stays.
        var timeout = fallbackTimeout
        try {
            timeout = (info?.timeout?.toInt() ?: 2) * 1000L
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.callback = callback
        // Removing before sending restarts this timer instead of queueing a second message.
        handler?.removeMessages(timeoutWhat)
        handler?.sendEmptyMessageDelayed(timeoutWhat, timeout)
    }

    fun startDefaultTimeout(callback: Handler.Callback?) {
        this.callback = callback
        handler?.removeMessages(defaultWhat)
        handler?.sendEmptyMessageDelayed(defaultWhat, defaultTimeout)
    }

    fun cancelTimeout() {
        // Cancels only the ad timeout. The 10 s default timer keeps running.
        handler?.removeMessages(timeoutWhat)
    }

    fun clearAll() {
        // The null token removes every pending message of both timers.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onCleared() {
        super.onCleared()
        clearAll()
    }

    fun recordStart() {
        startTime = System.currentTimeMillis()
    }

    fun reportDuration(info: AdDataInfo?) {
        // Reports only after recordStart. Resetting startTime to 0 means a second call with no new
        // recordStart sends nothing.
        if (startTime > 0) {
            val duration = System.currentTimeMillis() - startTime
            val hashMap: MutableMap<String, Any?> = HashMapReplaceNull()
            hashMap["event_id"] = "e_the_tail_ad_duration"
            hashMap["p_duration"] = duration
            hashMap["p_third_id"] = info?.third_id
            hashMap["p_appid"] = info?.appid
            hashMap["p_pid"] = info?.pid
            EventLog.sendEvent(hashMap)
            startTime = 0
        }
    }
}
