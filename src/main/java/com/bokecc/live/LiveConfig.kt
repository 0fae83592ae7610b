/*
 * Holds the live module's settings in one object: socket URLs as plain fields, several values
 * persisted in the private live_config SharedPreferences, and the course format config kept in
 * memory. queryStreamFormat2 fetches that config, CourseConfigConsumer stores it, and
 * isLiveCourseRecordAllowed and isM3u8Format read it. Persisted properties read and write prefs on
 * each access and write with apply.
 */
package com.bokecc.live

import android.content.Context
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.CourseProjectionConfig
import com.ixdatia.datasdk.model.PushParam
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Live模块配置管理
 */
object LiveConfig {

    /**
     * The URL template has one %s placeholder, in the suid parameter.
     */
    @JvmField
    var webSocketUrl = if ("0" == "0") "ws://203.0.113.19:8001/websocket_v56?client=2&suid=%s&version=2&appver=1.0.0" else "ws://live.example:8001/websocket_v56?client=2&suid=%s&version=2&appver=1.0.0"

    /**
     * Address of the app-wide TD channel socket that LiveSocketManager connects to.
     */
    @JvmField
    var appSocketUrl = "ws://203.0.113.10:8789/ws"

    /**
     * Created on the object's first use, so GlobalApplication's context must already be available
     * at that point.
     */
    private val prefs = GlobalApplication.getAppContext().getSharedPreferences("live_config", Context.MODE_PRIVATE)

    @JvmStatic
    var pushParam: PushParam = PushParam(prefs.getInt("LIVE_PUSH_RESOLUTION", 540))
        set(value) {
            field = value
            // Only video_resolution is persisted. On the next start, pushParam is rebuilt from
            // that value alone, with a default of 540 when nothing was saved.
            prefs.edit().putInt("LIVE_PUSH_RESOLUTION", value.video_resolution).apply()
        }

    // 保存接口返回的格式配置
    internal var courseProjectionConfig: CourseProjectionConfig? = null

    @JvmStatic
    var lastRedPointShowTime: Long
        set(value) {
            prefs.edit().putLong("LIVE_LAST_RED_POINT_SHOW_TIME", value).apply()
        }
        get() {
            // Returns 0 until a time has been stored.
            return prefs.getLong("LIVE_LAST_RED_POINT_SHOW_TIME", 0)
        }

    @JvmStatic
    var isRedPacketPrompt: Boolean
        set(value) {
            prefs.edit().putBoolean("IS_RED_PACKET_PROMPT", value).apply()
        }
        get() {
            return prefs.getBoolean("IS_RED_PACKET_PROMPT", false)
        }

    /**
     * 内推启动延迟（单位秒），默认 30
     */
    var innerPushLaunchDeferSec: Long
        set(value) {
            prefs.edit().putLong("LIVE_INNER_PUSH_LUNCH_DEFER_SEC", value).apply()
        }
        get() {
            return prefs.getLong("LIVE_INNER_PUSH_LUNCH_DEFER_SEC", 30)
        }

    @JvmStatic
    fun queryStreamFormat2(): Single<BaseModel<CourseProjectionConfig>> {
        // Runs the request on the io scheduler with a 5-second timeout and delivers the result on
        // the main thread. Only a success reaches CourseConfigConsumer, so a timeout or an error
        // leaves the last stored config unchanged.
        return ApiClient.getInstance().liveApi.queryStreamFormat().timeout(5, TimeUnit.SECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(CourseConfigConsumer)
    }

    fun getUpgradeCheckTimes(version: String): Int {
        // The count applies only to the stored version: asking for any other version returns 0.
        // The stored count stays until setUpgradeCheck overwrites it.
        return if (prefs.getString("LIVE_UPGRADE_CHECK_VERSION", "") == version) {
            prefs.getInt("LIVE_UPGRADE_CHECK_TIMES", 0)
        } else {
            0
        }
    }

    fun setUpgradeCheck(version: String, times: Int) {
        // The version and the count are written in one edit, so they are saved together.
        prefs.edit().putString("LIVE_UPGRADE_CHECK_VERSION", version).putInt("LIVE_UPGRADE_CHECK_TIMES", times).apply()
    }

    /**
     * 是否允许直播课录制
     */
    @JvmStatic
    fun isLiveCourseRecordAllowed() = (courseProjectionConfig?.allow_live_course_record == 1)

    /**
     * 是否是m3u8播放方式
     */
    @JvmStatic
    fun isM3u8Format() = (courseProjectionConfig?.format == "m3u8")

}
