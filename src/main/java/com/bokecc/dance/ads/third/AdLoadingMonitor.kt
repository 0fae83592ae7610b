/*
 * Times the stages of a splash ad load and sends them as one analytics event. The expected order
 * is start, markLoadEnd, markLoadingAdEnd, addRecord for each third-party result, markAdShown,
 * computeDurations, then reportAndReset. Each stage stores a timestamp, and the next stage
 * subtracts it from the current time to get its duration. Every method except reset writes through
 * getInstance(), while reset clears this object, so the two agree only when called on the
 * singleton. The max-duration checks read a limit in milliseconds from preferences and measure it
 * against startTime.
 */
package com.bokecc.dance.ads.third

import android.text.TextUtils
import android.util.Log
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.dance.ads.nativead.AdLoadingModel
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.utils.HashMapReplaceNull

/**
 * 广告加载耗时监控
 */
class AdLoadingMonitor {
    companion object {
        private val inst by lazy { AdLoadingMonitor() }
        @JvmStatic
        fun getInstance() = inst
    }

    /**
     * Raw millisecond timestamps. The duration fields below are derived from them.
     */
    @Transient private var startTime = 0L
    @Transient private var loadEndTime = 0L
    @Transient private var okTime = 0L
    @Transient private var adShowTime = 0L
    private var createDuration = 0L//创建耗时
    private var loadingAdDuration = 0L//加载广告耗时
    private var adDuration = 0L//广告实际耗时
    private var durationAll = 0L
    private var userPermission = true
    private var userOutDuration = 0L
    /**
     * Keyed by thirdId plus the current record count, so repeated ids do not overwrite each other:
     * two records from id "x" become "x_0" and "x_1". LinkedHashMap keeps arrival order.
     */
    private var records = LinkedHashMap<String, AdLoadingModel>()

    private fun reset() {
        records.clear()
        startTime = 0L
        loadEndTime = 0L
        okTime = 0L
        createDuration = 0L
        loadingAdDuration = 0L
        adDuration = 0L
        durationAll = 0L
        userPermission = true
        adShowTime = 0L
        userOutDuration = 0L
    }

    fun start() {
        reset()
        getInstance().startTime = System.currentTimeMillis()
    }

    fun markLoadEnd() {
        getInstance().loadEndTime = System.currentTimeMillis()
        // Measured from startTime, so start must run before this.
        getInstance().createDuration = System.currentTimeMillis() - getInstance().startTime
    }

    fun markLoadingAdEnd() {
        // Measured from the timestamp taken in markLoadEnd.
        getInstance().loadingAdDuration = System.currentTimeMillis() - getInstance().loadEndTime
    }

    fun markAdShown() {
        getInstance().adShowTime = System.currentTimeMillis()
    }

    fun disablePermission() {
        getInstance().userPermission = false
    }

    fun enablePermission() {
        getInstance().userPermission = true
    }

    fun addRecord(model: AdLoadingModel) {
        getInstance().records[model.thirdId + "_" + getInstance().records.size] = model
        // Each "ok" record overwrites okTime, so adDuration is counted from the latest successful
        // record.
        if (model.msg == "ok") {
            getInstance().okTime = System.currentTimeMillis()
        }
    }

    fun computeDurations() {
        // A zero timestamp means that stage never happened, and its duration stays 0.
        if (getInstance().okTime != 0L) {
            getInstance().adDuration = System.currentTimeMillis() - getInstance().okTime
        }
        if (getInstance().adShowTime != 0L) {
            getInstance().userOutDuration = System.currentTimeMillis() - getInstance().adShowTime
        }
    }

    /**
     * Sends and clears only when at least one record exists. Otherwise nothing is sent and all
     * state is kept.
     */
    @Synchronized
    fun reportAndReset() {
        try {
            if(getInstance().records.isNotEmpty()) {
                getInstance().durationAll = System.currentTimeMillis() - getInstance().startTime
                Log.d("splash_loading_duration", JsonHelper.getInstance().toJson(getInstance()))
                sendReport()
                reset()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty, unparseable, zero or negative preference means no limit and returns false. With
     * "3000" this returns true once more than 3000 ms have passed since start.
     */
    fun isOverMaxDuration(): Boolean {
        val max = AppPrefs.getPrefString(
            GlobalApplication.getAppContext(),
            "KEY_SPLASH_MAX_DURATION"
        )
        var maxL = 0L
        if (!TextUtils.isEmpty(max)) {
            try {
                maxL = max.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if(maxL <= 0) {
            return false
        }
        return System.currentTimeMillis() - getInstance().startTime > maxL
    }

    /**
     * Any non-empty value other than "0" counts as configured, so "-1" is configured even though
     * isOverMaxDuration treats it as no limit.
     */
    fun isMaxDurationConfigured(): Boolean {
        val max = AppPrefs.getPrefString(
            GlobalApplication.getAppContext(),
            "KEY_SPLASH_MAX_DURATION"
        )
        return !TextUtils.isEmpty(max) && "0"!=max
    }

    private fun sendReport() {
        val map: MutableMap<String, Any?> = HashMapReplaceNull()
        map["event_id"] = "e_the_tail_ad_duration_2"
        map["p_user_out"] = getInstance().userOutDuration
        map["p_user_permission"] = getInstance().userPermission
        map["p_duration_all"] = getInstance().durationAll
        map["p_ad_duration"] = getInstance().adDuration
        map["p_create_duration"] = getInstance().createDuration
        map["p_loading_ad_duration"] = getInstance().loadingAdDuration
        // The per-source records go out as a single JSON string.
        map["p_duration_map"] = JsonHelper.getInstance().toJson(getInstance().records)
        EventLog.sendEvent(map)
    }
}
