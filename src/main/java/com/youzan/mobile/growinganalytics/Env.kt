/*
 * Holds a snapshot of app version and channel, OS, network, device, screen size, IP, location and
 * two fingerprint values, and turns it into a JSONObject with short keys.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

internal data class Env(
		val appVersion: String,
		val appChannel: String,
		val os: String,
		val osVersion: String,
		val networkType: String,
		val deviceType: String,
		val screenWidth: Int,
		val screenHeight: Int,
		val ip: String,
        val longitude: String,
        val latitude : String,
		var dfp: String?,
		var rdfp: String?
) {
	fun toJson(): JSONObject {
		val jsonObject = JSONObject()
		jsonObject.put("av", appVersion)
		jsonObject.put("ac", appChannel)
		jsonObject.put("os", os)
		jsonObject.put("osv", osVersion)
		jsonObject.put("net", networkType)
		jsonObject.put("dt", deviceType)
		jsonObject.put("sw", screenWidth)
		jsonObject.put("sh", screenHeight)
		jsonObject.put("ip", ip)
        jsonObject.put("lng", longitude)
        jsonObject.put("lat", latitude)
		// dfp and rdfp are mutable and may be null, and org.json's put with a null value removes
		// the key, so a missing fingerprint is left out of the JSON.
		jsonObject.put("dfp", dfp)
		jsonObject.put("rdfp", rdfp)
		return jsonObject
	}
}
