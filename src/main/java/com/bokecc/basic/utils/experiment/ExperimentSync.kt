/*
 * Requests A/B strategy settings from the server, sending device identifiers and any known
 * location fields. When a non-null reply arrives and saving is requested, the model is filtered by
 * registration time, applied through ABParamManager and stored as a flattened profile. A caller
 * may register a one-shot Callback2 with setCallback before fetching. Failure, null data and
 * success each fire that callback once and clear it. refreshIfExpired fetches without saving, only
 * after the privacy alert flag is set, and at most when a day has passed since the recorded fetch
 * date.
 */
package com.bokecc.basic.utils.experiment

import android.os.Build
import android.text.TextUtils
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.model.ABParamModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import java.text.ParseException
import java.util.Date

class ExperimentSync {
    companion object {
        // The same calls under the names other callers use.

        /** Fetches the experiment settings; save stores them when they arrive. */
        @JvmStatic
        @JvmOverloads
        fun sync(save: Boolean = true) = fetchExperiments(save)

        /**
         * Forwards straight to ABParamManager; nothing else in this class reads the flag.
         */
        @JvmStatic
        fun setNewDownloadMigrated(migrated: Boolean) = ABParamManager.setNewDownloadMigrated(migrated)

        /**
         * One-shot completion hook, held in pendingCallback and cleared right after it fires.
         */
        interface Callback2 {
            fun onComplete()
        }

        /**
         * The last filtered model from a saving fetch; it stays null until such a fetch succeeds
         * with a non-null reply.
         */
        var pendingModel: ABParamModel? = null
        /**
         * All fetches share this one slot. A second setCallback before a reply replaces the first
         * callback, and whichever reply comes first fires and clears it.
         */
        var pendingCallback: Callback2? = null

        /**
         * save decides whether the reply is filtered, applied and stored; with false the reply
         * only completes the pending callback.
         */
        class FetchCallback(private val save: Boolean) : SimpleResponseCallback<ABParamModel>() {
            override fun onSuccess(data: ABParamModel?, info: ResponseInfo?) {
                handleResponse(data, info)
            }

            /**
             * A failed request still completes the pending callback, so a waiting caller is always
             * notified.
             */
            override fun onFailure(message: String?, code: Int) {
                pendingCallback?.onComplete()
                pendingCallback = null
            }

            /**
             * oldModel is the raw model from the server, before filtering.
             */
            fun handleResponse(oldModel: ABParamModel?, info: ResponseInfo?) {
                if (oldModel == null) {
                    pendingCallback?.onComplete()
                    pendingCallback = null
                } else {
                    if (save) {
                        // filter changes the model in place and blanks user_register_time, so the
                        // raw registration time is never applied or stored.
                        val newModel = ExperimentUserFilter.filter(oldModel)
                        pendingModel = newModel
                        // The parameters are applied in memory first, then the flattened profile
                        // is persisted.
                        ABParamManager.applyExperimentModel(newModel)
                        saveExperimentConfig(newModel)
                    }
                    // The callback fires only after applying and saving have finished.
                    pendingCallback?.onComplete()
                    pendingCallback = null
                }
            }
        }

        fun fetchExperiments(save: Boolean) {
            val isNeedGetTest = AppPrefs.isNeedGetTest(GlobalApplication.getAppContext())
            AppLogger.debug("需要重新获取实验内容")

            val map: MutableMap<String, Any> = HashMapReplaceNull()
            map["diu"] = DeviceInfo.getDeviceId(GlobalApplication.getAppContext())
            map["diu2"] = DeviceInfo.getMacAddress(GlobalApplication.getAppContext())
            map["diu3"] = DeviceInfo.getGuid(GlobalApplication.getAppContext())
            // Spaces become underscores. For example, a model "Pixel 6" is sent as Pixel_6, and on
            // Android 13 the device field becomes Pixel_6-Android:13.
            map["model"] = DeviceInfo.deviceModel.replace(" ", "_")
            map["device"] = DeviceInfo.deviceModel.replace(" ", "_") + "-Android:" + Build.VERSION.RELEASE
            map["manufacture"] = Build.MANUFACTURER.replace(" ", "_")
            map["imsi"] = DeviceInfo.getImsi(GlobalApplication.getAppContext())
            map["diu4"] = DeviceInfo.getImei(GlobalApplication.getAppContext())
            // Location fields are added only when location data exists. Each text field is skipped
            // when it is empty or the literal string "null".
            GlobalApplication.mLocationData?.let {
                map["lon"] = GlobalApplication.mLocationData.lon.toString()
                map["lat"] = GlobalApplication.mLocationData.lat.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.city) && GlobalApplication.mLocationData.city != "null") map["city"] = GlobalApplication.mLocationData.city.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.addr) && GlobalApplication.mLocationData.addr != "null") map["province"] = GlobalApplication.mLocationData.addr.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.district) && GlobalApplication.mLocationData.district != "null") map["district"] = GlobalApplication.mLocationData.district.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.street) && GlobalApplication.mLocationData.street != "null") map["street"] = GlobalApplication.mLocationData.street.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.poiname) && GlobalApplication.mLocationData.poiname != "null") map["poiname"] = GlobalApplication.mLocationData.poiname.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.aoiname) && GlobalApplication.mLocationData.aoiname != "null") map["aoiname"] = GlobalApplication.mLocationData.aoiname.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.address) && GlobalApplication.mLocationData.address != "null") map["address"] = GlobalApplication.mLocationData.address.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.country) && GlobalApplication.mLocationData.country != "null") map["country"] = GlobalApplication.mLocationData.country.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.city_code) && GlobalApplication.mLocationData.city_code != "null") map["city_code"] = GlobalApplication.mLocationData.city_code.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.street_num) && GlobalApplication.mLocationData.street_num != "null") map["street_num"] = GlobalApplication.mLocationData.street_num.toString()
                if (!TextUtils.isEmpty(GlobalApplication.mLocationData.road) && GlobalApplication.mLocationData.road != "null") map["road"] = GlobalApplication.mLocationData.road.toString()
            }

            // The reply goes to a new FetchCallback that carries this call's save flag.
            ApiRequestHelper.getInstance().requestWithLoader(
                    null,
                    ApiRequestHelper.getBasicService2().getStrategy(map),
                    FetchCallback(save)
            )
        }

        /**
         * Flattens the model with TextFormatUtils.joinFieldValues and stores it only when the
         * result is non-empty. Any exception is printed and swallowed, so the response handling
         * still completes the callback.
         */
        fun saveExperimentConfig(oldModel: ABParamModel?) {
            try {
                val configProfile = TextFormatUtils.joinFieldValues(oldModel)
                if (!TextUtils.isEmpty(configProfile)) {
                    ABParamManager.setExperimentData(configProfile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Call this before fetching if you want to see that request's result; it overwrites any
         * callback still pending.
         */
        fun setCallback(callback: Callback2?) {
            pendingCallback = callback
        }

        fun refreshIfExpired() {
            // The whole body is skipped until the privacy alert flag is true.
            AppPrefs.isHasShowPrivateAlertNew(GlobalApplication.getAppContext()).takeIf { it }?.run {
                val lastTime = AppPrefs.getPrefString(GlobalApplication.getAppContext(), "KEY_LAST_SENDAB_TIME")
                try {
                    // No recorded time means no fetch has run yet, so it fetches now and records
                    // today's compact date.
                    if (TextUtils.isEmpty(lastTime)) {
                        // These automatic fetches pass save=false, so the reply only completes any
                        // pending callback and is not applied.
                        fetchExperiments(false)
                        AppPrefs.setPrefString(GlobalApplication.getAppContext(), "KEY_LAST_SENDAB_TIME", TimeUtils.getCompactDate())
                    } else {
                        val now = Date()
                        // A new fetch happens only when TimeUtils.daysBetween reports one or more
                        // days, and the stored date is refreshed each time one runs.
                        val interval = TimeUtils.daysBetween(now,
                                TimeUtils.parseDate(lastTime, TimeUtils.FORMAT_COMPACT_DATE))
                        if (interval >= 1) {
                            fetchExperiments(false)
                            AppPrefs.setPrefString(GlobalApplication.getAppContext(), "KEY_LAST_SENDAB_TIME", TimeUtils.getCompactDate())
                        }
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
