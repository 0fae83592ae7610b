package com.bokecc.log

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * The action log: page views, clicks and video events sent to Sensors Analytics as events with
 * properties. Before [LogSender.init] with a Context, SensorsDataAPI.sharedInstance() is the SDK's
 * empty instance, so events tracked earlier are dropped.
 */
class ActionLogger {

    /** The properties of one event; each setter stores its value under the property key and returns this. */
    class TrackEventBuilder {
        val params = LinkedHashMap<String, Any?>()

        private fun put(key: String, value: Any?): TrackEventBuilder {
            params[key] = value
            return this
        }

        fun toJson(): JSONObject {
            val json = JSONObject()
            for ((k, v) in params) {
                if (v != null) json.put(k, v.toString())
            }
            return json
        }

        fun vid(v: Any?) = put("vid", v)
        fun setVid(v: Any?) = put("vid", v)
        fun setVideoId(v: Any?) = put("vid", v)
        fun cid(v: Any?) = put("cid", v)
        fun setCid(v: Any?) = put("cid", v)
        fun setChannelId(v: Any?) = put("cid", v)
        fun setChannel(v: Any?) = put("channel", v)
        fun uid(v: Any?) = put("uid", v)
        fun setUid(v: Any?) = put("uid", v)
        fun vuid(v: Any?) = put("vuid", v)
        fun setVuid(v: Any?) = put("vuid", v)
        fun setVideoUid(v: Any?) = put("vuid", v)
        fun sid(v: Any?) = put("sid", v)
        fun setSid(v: Any?) = put("sid", v)

        fun cPage(v: Any?) = put("c_page", v)
        fun setCPage(v: Any?) = put("c_page", v)
        fun pageCode(v: Any?) = put("c_page", v)
        fun setPageCode(v: Any?) = put("c_page", v)
        fun pageId(v: Any?) = put("c_page", v)
        fun setPageId(v: Any?) = put("c_page", v)
        fun setPageName(v: Any?) = put("c_page", v)
        fun setCurrentPage(v: Any?) = put("c_page", v)
        fun setClientPage(v: Any?) = put("c_page", v)
        fun cModule(v: Any?) = put("c_module", v)
        fun setCModule(v: Any?) = put("c_module", v)
        fun module(v: Any?) = put("c_module", v)
        fun setModule(v: Any?) = put("c_module", v)
        fun moduleCode(v: Any?) = put("c_module", v)
        fun setModuleCode(v: Any?) = put("c_module", v)
        fun moduleId(v: Any?) = put("c_module", v)
        fun setModuleName(v: Any?) = put("c_module", v)
        fun fModule(v: Any?) = put("f_module", v)
        fun setFModule(v: Any?) = put("f_module", v)
        fun fromModule(v: Any?) = put("f_module", v)
        fun setFromModule(v: Any?) = put("f_module", v)
        fun sourceModule(v: Any?) = put("f_module", v)
        fun setFromPage(v: Any?) = put("f_page", v)
        fun sourcePage(v: Any?) = put("f_page", v)
        fun setFrom(v: Any?) = put("from", v)
        fun setPageRef(v: Any?) = put("page_ref", v)
        fun clientModule(v: Any?) = put("client_module", v)
        fun setClientModule(v: Any?) = put("client_module", v)
        fun source(v: Any?) = put("source", v)
        fun setSource(v: Any?) = put("source", v)
        fun setFromSource(v: Any?) = put("source", v)
        fun setPageSource(v: Any?) = put("source", v)
        fun setSourceName(v: Any?) = put("source_name", v)
        fun setTabType(v: Any?) = put("tab_type", v)

        fun page(v: Any?) = put("page", v)
        fun setPage(v: Any?) = put("page", v)
        fun pageNum(v: Any?) = put("page", v)
        fun setPageNum(v: Any?) = put("page", v)
        fun setRcmdPage(v: Any?) = put("rcmd_page", v)
        fun position(v: Any?) = put("position", v)
        fun setPosition(v: Any?) = put("position", v)
        fun setGpos(v: Any?) = put("gpos", v)
        fun posRank(v: Any?) = put("posrank", v)
        fun setPosRank(v: Any?) = put("posrank", v)
        fun posrank(v: Any?) = put("posrank", v)
        fun setPosrank(v: Any?) = put("posrank", v)
        fun showRank(v: Any?) = put("showrank", v)
        fun setShowRank(v: Any?) = put("showrank", v)
        fun rtoken(v: Any?) = put("rtoken", v)
        fun rToken(v: Any?) = put("rtoken", v)
        fun setRtoken(v: Any?) = put("rtoken", v)
        fun setRToken(v: Any?) = put("rtoken", v)
        fun setRequestToken(v: Any?) = put("rtoken", v)
        fun recinfo(v: Any?) = put("recinfo", v)
        fun recInfo(v: Any?) = put("recinfo", v)
        fun setRecinfo(v: Any?) = put("recinfo", v)
        fun setRecInfo(v: Any?) = put("recinfo", v)
        fun refreshNo(v: Any?) = put("refreshno", v)
        fun setRefreshNo(v: Any?) = put("refreshno", v)
        fun refresh(v: Any?) = put("refresh", v)
        fun setRefresh(v: Any?) = put("refresh", v)
        fun setRefreshType(v: Any?) = put("refresh_type", v)

        fun key(v: Any?) = put("key", v)
        fun setKey(v: Any?) = put("key", v)
        fun keyword(v: Any?) = put("key", v)
        fun setKeyword(v: Any?) = put("key", v)
        fun setSearchKey(v: Any?) = put("key", v)
        fun setCurrentKey(v: Any?) = put("key", v)
        fun keySearch(v: Any?) = put("key_search", v)
        fun setKeySearch(v: Any?) = put("key_search", v)

        fun vidType(v: Any?) = put("vid_type", v)
        fun setVidType(v: Any?) = put("vid_type", v)
        fun setVideoType(v: Any?) = put("vtype", v)
        fun setType(v: Any?) = put("type", v)
        fun setPtype(v: Any?) = put("ptype", v)
        fun searchType(v: Any?) = put("ptype", v)
        fun itemType(v: Any?) = put("item_type", v)
        fun setItemType(v: Any?) = put("item_type", v)
        fun vidGroup(v: Any?) = put("vid_group", v)
        fun setVidGroup(v: Any?) = put("vid_group", v)

        fun playId(v: Any?) = put("play_id", v)
        fun setPlayId(v: Any?) = put("play_id", v)
        fun playTime(v: Any?) = put("play_time", v)
        fun setPlayTime(v: Any?) = put("play_time", v)
        fun bufferTime(v: Any?) = put("buffer_time", v)
        fun setBufferTime(v: Any?) = put("buffer_time", v)
        fun percent(v: Any?) = put("percent", v)
        fun setPercent(v: Any?) = put("percent", v)
        fun rate(v: Any?) = put("rate", v)
        fun setRate(v: Any?) = put("rate", v)
        fun cdnSource(v: Any?) = put("cdn_source", v)
        fun setCdnSource(v: Any?) = put("cdn_source", v)
        fun downType(v: Any?) = put("down_type", v)
        fun setDownType(v: Any?) = put("down_type", v)
        fun flowerNum(v: Any?) = put("flower_num", v)
        fun setFlowerNum(v: Any?) = put("flower_num", v)
        fun flag(v: Any?) = put("flag", v)
        fun setFlag(v: Any?) = put("flag", v)
        fun unfav(v: Any?) = put("unfav", v)
        fun setUnfav(v: Any?) = put("unfav", v)
        fun unlike(v: Any?) = put("unlike", v)
        fun setUnlike(v: Any?) = put("unlike", v)
        fun share(v: Any?) = put("share", v)
        fun comment(v: Any?) = put("comment", v)
        fun reply(v: Any?) = put("reply", v)
        fun setFollowState(v: Any?) = put("follow_state", v)
        fun setAbTest(v: Any?) = put("ab_test", v)
        fun setAbTestGroup(v: Any?) = put("ab_test_group", v)
        fun setAbTestVersion(v: Any?) = put("ab_test_version", v)
        fun utmSource(v: Any?) = put("utm_source", v)
        fun utmMedium(v: Any?) = put("utm_medium", v)
        fun utmCampaign(v: Any?) = put("utm_campaign", v)
        fun utmShare(v: Any?) = put("utm_share", v)
        fun utmType(v: Any?) = put("utm_type", v)
    }

    /** Sends the events: a named page or click, or a builder's properties under the event's name. */
    object LogSender {
        private const val EVENT_PAGE = "PageView"
        private const val EVENT_CLICK = "Click"
        private const val EVENT_SEARCH = "SearchClick"
        private const val EVENT_EXPOSURE = "VideoExposure"
        private const val EVENT_VIDEO_CLICK = "VideoClick"
        private const val EVENT_TRACK = "TrackEvent"

        /** Starts Sensors Analytics. The code names no collection server, so none is set. */
        @JvmStatic
        fun init(context: Context) {
            SensorsDataAPI.startWithConfigOptions(context, SAConfigOptions(""))
        }

        /** Sends the channel with every later event. */
        @JvmStatic
        fun init(channel: String?) {
            SensorsDataAPI.sharedInstance().registerSuperProperties(JSONObject().put("channel", channel ?: ""))
        }

        /** Sends the queued events now. */
        @JvmStatic
        fun report() {
            SensorsDataAPI.sharedInstance().flush()
        }

        private fun track(event: String, props: JSONObject) {
            SensorsDataAPI.sharedInstance().track(event, props)
        }

        private fun named(event: String, name: String?, flag: String? = null) {
            val props = JSONObject().put("name", name ?: "")
            if (flag != null) props.put("flag", flag)
            track(event, props)
        }

        @JvmStatic
        fun track(event: String, builder: TrackEventBuilder) = track(event, builder.toJson())

        // pages
        @JvmStatic fun logPage(name: String?) = named(EVENT_PAGE, name)
        @JvmStatic fun trackPage(name: String?) = named(EVENT_PAGE, name)
        @JvmStatic fun recordPage(name: String?) = named(EVENT_PAGE, name)
        @JvmStatic fun sendPageView(name: String?) = named(EVENT_PAGE, name)
        @JvmStatic fun sendLog(name: String?) = named(EVENT_PAGE, name)
        @JvmStatic fun logEvent(name: String?) = named(EVENT_PAGE, name)
        @JvmStatic fun logEvent(name: String?, flag: String?) = named(EVENT_PAGE, name, flag)
        @JvmStatic fun logAction(name: String?) = named(EVENT_PAGE, name)
        @JvmStatic fun send(name: String?, flag: String?) = named(EVENT_PAGE, name, flag)
        @JvmStatic fun sendPageLog(name: String?, flag: String?) = named(EVENT_PAGE, name, flag)
        @JvmStatic fun sendPageEvent(name: String?, flag: String?) = named(EVENT_PAGE, name, flag)
        @JvmStatic fun reportPageShow(name: String?, flag: String?) = named(EVENT_PAGE, name, flag)

        /** A list refresh: its source, refresh code, page and module. */
        @JvmStatic
        fun logPageEvent(source: String?, code: String?, cPage: String?, cModule: String?) {
            track("Refresh", JSONObject().put("source", source ?: "").put("code", code ?: "")
                .put("c_page", cPage ?: "").put("c_module", cModule ?: ""))
        }

        @JvmStatic
        fun reportRefresh(source: String?, code: String?, cPage: String?, cModule: String?) =
            logPageEvent(source, code, cPage, cModule)

        // clicks
        @JvmStatic fun trackClick(name: String?) = named(EVENT_CLICK, name)
        @JvmStatic fun logClick(name: String?) = named(EVENT_CLICK, name)
        @JvmStatic fun recordClick(name: String?) = named(EVENT_CLICK, name)
        @JvmStatic fun sendClickLog(name: String?) = named(EVENT_CLICK, name)
        @JvmStatic fun sendEvent(name: String?) = named(EVENT_CLICK, name)
        @JvmStatic fun logTabEvent(name: String?) = named(EVENT_CLICK, name)

        /** A search word clicked in a module (sug, related, realhot, ...) at a position. */
        @JvmStatic
        fun send(module: String?, keyword: String?, position: Any?) {
            track(EVENT_SEARCH, JSONObject().put("client_module", module ?: "")
                .put("key", keyword ?: "").put("position", position?.toString() ?: ""))
        }

        @JvmStatic fun sendKeywordLog(module: String?, keyword: String?, position: String?) = send(module, keyword, position)

        // builder events
        @JvmStatic fun send(b: TrackEventBuilder) = track(EVENT_TRACK, b)
        @JvmStatic fun sendLog(b: TrackEventBuilder) = track(EVENT_TRACK, b)
        @JvmStatic fun sendEvent(b: TrackEventBuilder) = track(EVENT_TRACK, b)
        @JvmStatic fun sendTrackEvent(b: TrackEventBuilder) = track(EVENT_TRACK, b)
        @JvmStatic fun logTrackEvent(b: TrackEventBuilder) = track(EVENT_TRACK, b)

        /** Sends at once rather than with the next batch. */
        @JvmStatic
        fun sendTrackEventNow(b: TrackEventBuilder) {
            track(EVENT_TRACK, b)
            report()
        }

        @JvmStatic fun sendClick(b: TrackEventBuilder) = track(EVENT_VIDEO_CLICK, b)
        @JvmStatic fun sendVideoClick(b: TrackEventBuilder) = track(EVENT_VIDEO_CLICK, b)
        @JvmStatic fun reportClick(b: TrackEventBuilder) = track(EVENT_VIDEO_CLICK, b)
        @JvmStatic fun sendClickLog(b: TrackEventBuilder) = track(EVENT_VIDEO_CLICK, b)
        @JvmStatic fun sendExposure(b: TrackEventBuilder) = track(EVENT_EXPOSURE, b)
        @JvmStatic fun sendDisplay(b: TrackEventBuilder) = track(EVENT_EXPOSURE, b)
        @JvmStatic fun sendVideoDisplay(b: TrackEventBuilder) = track(EVENT_EXPOSURE, b)
        @JvmStatic fun sendVideoExposure(b: TrackEventBuilder) = track(EVENT_EXPOSURE, b)
        @JvmStatic fun reportVideoDisplay(b: TrackEventBuilder) = track(EVENT_EXPOSURE, b)
        @JvmStatic fun sendPlayTime(b: TrackEventBuilder) = track("PlayTime", b)
        @JvmStatic fun sendDownload(b: TrackEventBuilder) = track("Download", b)
        @JvmStatic fun sendUnlike(b: TrackEventBuilder) = track("Unlike", b)
        @JvmStatic fun sendUnfav(b: TrackEventBuilder) = track("Unfav", b)
        @JvmStatic fun sendShare(b: TrackEventBuilder) = track("Share", b)
        @JvmStatic fun trackShare(b: TrackEventBuilder) = track("Share", b)
        @JvmStatic fun sendFollow(b: TrackEventBuilder) = track("Follow", b)
        @JvmStatic fun sendSameDance(b: TrackEventBuilder) = track("SameDance", b)
        @JvmStatic fun logComment(b: TrackEventBuilder) = track("Comment", b)
        @JvmStatic fun sendLikeLog(b: TrackEventBuilder) = track("Like", b)
        @JvmStatic fun sendFavLog(b: TrackEventBuilder) = track("Fav", b)
        @JvmStatic fun sendFlowerLog(b: TrackEventBuilder) = track("Flower", b)
    }

    companion object {
        @JvmField val logSender = LogSender
        @JvmField val sender = LogSender

        @JvmStatic fun log(b: TrackEventBuilder) = LogSender.send(b)
        @JvmStatic fun log(name: String?, flag: String?) = LogSender.logEvent(name, flag)
        @JvmStatic fun logAction(name: String?) = LogSender.logAction(name)
        @JvmStatic fun logEvent(name: String?) = LogSender.logEvent(name)
        @JvmStatic fun logPageView(name: String?) = LogSender.logPage(name)
        @JvmStatic fun showActionLog(name: String?, flag: String?) = LogSender.logEvent(name, flag)
        @JvmStatic fun report(b: TrackEventBuilder) = LogSender.send(b)
        @JvmStatic fun send(b: TrackEventBuilder) = LogSender.send(b)
        @JvmStatic fun sendEvent(b: TrackEventBuilder) = LogSender.send(b)
        @JvmStatic fun logVideoExposure(b: TrackEventBuilder) = LogSender.sendExposure(b)
        @JvmStatic fun sendExposure(b: TrackEventBuilder) = LogSender.sendExposure(b)
        @JvmStatic fun sendVideoHit(b: TrackEventBuilder) = LogSender.sendVideoClick(b)
        @JvmStatic fun sendVideoPlay(b: TrackEventBuilder) = LogSender.track("VideoPlay", b)
        @JvmStatic fun sendPlayTime(b: TrackEventBuilder) = LogSender.sendPlayTime(b)
        @JvmStatic fun sendDownload(b: TrackEventBuilder) = LogSender.sendDownload(b)
        @JvmStatic fun sendUnlike(b: TrackEventBuilder) = LogSender.sendUnlike(b)
        @JvmStatic fun sendUnfav(b: TrackEventBuilder) = LogSender.sendUnfav(b)
        @JvmStatic fun sendFlower(b: TrackEventBuilder) = LogSender.sendFlowerLog(b)

        /** A published video with the props used in its show and tiny-video parts. */
        @JvmStatic
        fun recordUpload(vid: String?, showPropsId: String?, tinyPropsId: String?) {
            SensorsDataAPI.sharedInstance().track("Upload", JSONObject().put("vid", vid ?: "")
                .put("show_props_id", showPropsId ?: "").put("tiny_props_id", tinyPropsId ?: ""))
        }
    }
}
