/*
 * Collects one analytics record: arbitrary key-value pairs plus elapsed-time measurements.
 * markStart saves a start timestamp under a key. endDuration turns it into elapsed milliseconds in
 * the same values map that getDurations and toString expose. A negative start, an end without a
 * start, or markInvalid sets enabled to false. reset clears both maps and enables the record
 * again.
 */
package com.bokecc.dance.analytics

import androidx.collection.ArrayMap
import com.bokecc.basic.utils.AppLogger

class AppLogData {

    @Volatile
    var enabled = true
        private set

    private val startTimes = ArrayMap<String, Any>()

    private val values = ArrayMap<String, Any>()

    operator fun get(key: String?): Any? {
        if (key == null) {
            return null
        }
        return values[key]
    }

    fun hasValue(key: String?): Boolean {
        if (key == null) {
            return false
        }
        return values.containsKey(key)
    }

    /**
     * A null value is dropped without touching the map; otherwise the key's previous value is
     * returned.
     */
    fun put(key: String, value: Any?): Any? {
        if (value == null) {
            return null
        }

        return values.put(key, value)
    }

    fun remove(key: String): Any? {
        return try {
            values.remove(key)
        }catch (e: Exception){

        }
    }

    fun reset() {
        startTimes.clear()
        values.clear()
        enabled = true
    }

    fun startDefaultDuration() {
        markStart()
    }

    fun startDuration2(key: String) {
        markStart(key)
    }

    /**
     * 记录开始意味着开启计时。
     */
    fun markStart(key: String = "duration", timestamp: Long = System.currentTimeMillis()) {
        // A rejected start leaves any earlier start for the key in place.
        if (timestamp < 0) {
            AppLogger.error(APP_LOG_TAG, "The start should be equal or larger than 0")
            enabled = false
            return
        }

        startTimes[key] = timestamp
    }

    /**
     * 记录结束意味着计时结束。
     */
    fun endDefaultDuration() {
        endDuration("duration")
    }

    fun endDuration(key: String) {
        // Start 1000 and now 1450 store 450. The start is kept, so a later call measures again
        // from 1000.
        if (startTimes[key] is Long) {
            val duration = startTimes[key] as Long
            values[key] = (System.currentTimeMillis() - duration)
        } else {
            enabled = false
            AppLogger.error(APP_LOG_TAG, "You must call startDuration($key, number: Long) before endDuration")
        }
    }

    fun getDurations(): MutableMap<String, Any> {
        // This is the live map, so caller edits change the record.
        return values;
    }

    /**
     * 标记该数据的无效性。
     */
    fun markInvalid() {
        enabled = false
    }

    override fun toString(): String {
        return values.toString()
    }

    companion object {

        const val APP_LOG_TAG = "AppLogData"
    }
}
