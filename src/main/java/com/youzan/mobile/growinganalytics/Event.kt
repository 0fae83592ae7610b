package com.youzan.mobile.growinganalytics

import org.json.JSONObject

/** One analytics record as EventStore keeps it: its JSON, when it happened and its upload marks. */
internal class Event(
        private val data: JSONObject,
        val timestamp: Long,
        val isUploaded: Boolean = false,
        val isReported: Boolean = false
) {
    fun toJson(): JSONObject = data
}
