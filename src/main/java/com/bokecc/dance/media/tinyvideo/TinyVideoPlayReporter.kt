/*
 * Reports playback of a short video to logging services, and drives retries and source switching
 * when playback fails. bindPlayer subscribes to the shared progress stream and to the single
 * player's state and event streams. It turns state codes into playbackState changes, holder show,
 * hide, start and stop calls, and reports. Timing fields such as loadStartTime, tickCount and
 * runTime feed bufferTime, playtime and percent. Errors post delayed messages to PlayHandler,
 * which replays the current URL or moves urlIndex to the next one. Callers bind before reporting,
 * advance runTime through setTickEnabled, and call release to drop pending messages and
 * subscriptions.
 */
package com.bokecc.dance.media.tinyvideo

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.bokecc.log.ActionLogger
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.WeakHandler
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.media.component.PlayStateManager
import com.bokecc.dance.media.interfaces.VideoPageView
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.media.tinyvideo.player.VideoSizeInfo
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.rxbusevent.EventStartPlay
import com.bokecc.dance.serverlog.SearchLog
import com.bokecc.dance.serverlog.VideoHitReporter
import com.ixdatia.datasdk.model.PlayUrl
import com.ixdatia.datasdk.model.VideoHitsModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.video.ExposureData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * enabled gates only the four report methods, so retries, source switching and playbackState
 * updates still run when it is false. source, clientModule, reportInfo, oid and activityId are
 * read only when a hit or action is sent, so they must be set before the callback that sends it
 * fires.
 */
class TinyVideoPlayReporter(private val enabled: Boolean = true) {
    companion object {
        private const val MSG_REPEAT_PLAY = 1
        private const val MSG_CHANGE_SOURCE = 2
        /**
         * Limits delayed replays when the video has a single URL; with more URLs each error
         * switches source and this limit is not consulted.
         */
        private const val MAX_RETRY_COUNT = 5
    }

    /**
     * Counts replays queued for the single-URL case; bindPlayer sets it back to 0 once it has a
     * URL to play, whether it resets or not.
     */
    var retryCount = 0
    /**
     * Index into playUrls of the source being played; inside this class only a resetting
     * bindPlayer sets it to 0 and only MSG_CHANGE_SOURCE advances it, so a non-resetting bind
     * reopens the same source.
     */
    var urlIndex = 0
    /**
     * Completion callbacks handled since the last code-2 state; reaching 2 stops playback.
     */
    var completeCount = 0
    /**
     * Set to the current millisecond time as a string on the first code-1 state after a resetting
     * bind, and sent as playid with every hit and action report.
     */
    var playSessionId = ""
    /**
     * Milliseconds from loadStartTime to the first code-1 state for the URL, kept as a string; a
     * load at 1000 with code 1 at 1750 gives "750".
     */
    var bufferTime = ""

    var loadStartTime: Long = 0L
        private set
    private var playStartTime = 0L

    //播放进度
    var runTime: Long = 0
        /**
         * Equals tickCount * 16 after each counted tick, so 250 ticks give 4000; reportAction
         * sends runTime / 1000 as playtime, here 4.
         */
        private set

    // 耗时统计
    var firstTicks = 0L
    var secondTicks = 0L
        private set


    /**
     * Adds up every value observeProgress emits while bound, starting from 0 after a resetting
     * bind.
     */
    var learnTime = 0L

    /**
     * Progress scaled to an Int from 0 to 100, written by the error branch and by reportAction and
     * sent as rate.
     */
    var playSpeed = 0
    /**
     * Candidate sources for the bound video; urlIndex selects the one in use.
     */
    var playUrls: List<PlayUrl> = emptyList()
        private set
    var oid: String? = ""
    var videoModel: TDVideoModel? = null
        private set
    /**
     * Supplies the SearchLog whose keyword and ptype reportAction attaches.
     */
    private var searchHolder: VideoPageView? = null
    /**
     * URL whose code-1 state was last handled; a repeated code 1 for the same URL is ignored, so
     * the hit is reported once per URL.
     */
    var lastPlayUrl: String? = null
    private var currentUrl: String? = null

    /**
     * Must run before any report. It clears earlier subscriptions so that events from a previous
     * binding stop arriving, resets progress, and restarts all timers, counters and urlIndex when
     * isResetParameter is true. It returns early, keeping only the progress subscription, when
     * there are no URLs or urlIndex has run past them.
     */
    fun bindPlayer(holder: TinyVideoPlayHolder?, isResetParameter: Boolean = true) {
        AppLogger.debug("registerPlayStateListener isResetParameter:${isResetParameter}")
        disposables.clear()
        PlayStateManager.instance.resetProgress()
        disposables.add(PlayStateManager.instance.observeProgress()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (learnTime != 0L) {
                    learnTime += it
                } else {
                    learnTime = it
                }
                AppLogger.debug("mLearnTime11:$learnTime")

            })

        // Skipping the reset keeps timing, urlIndex and the play session when the same video is
        // bound again.
        if (isResetParameter) {
            playStartTime = System.currentTimeMillis()

            loadStartTime = System.currentTimeMillis()

            learnTime = 0L
            urlIndex = 0
            runTime = 0
            tickCount = 0
            secondTicks = 0
            firstTicks = 0
        }

        videoModel = holder?.videoModel
        searchHolder = holder?.playerControl
        playerHolder = holder
        playUrls = TinyVideoPlayHelper.getPlayUrls(videoModel!!)
        if (playUrls.isEmpty()) return
        if (urlIndex >= playUrls.size) return

        val url = playUrls[urlIndex]!!.url

        currentUrl = url
        retryCount = 0

        // Puts the holder in state 3 before the first callback arrives.
        holder?.playbackState?.state = 3

        AppLogger.debug("cxf", "setPlayStateListener url:${url},isPlaying:${SinglePlayer.getInstance().isPlaying()}")
        // Only state changes for this holder are handled: its surface2 must be non-null and equal
        // to the player's surface, so events meant for another holder of the singleton player are
        // dropped.
        disposables.add(SinglePlayer.getInstance().stateStream.filter {
            isSurfaceCurrent(holder)
        }.subscribe {
            when (it.code) {
                // Code 1, logged as onPrepared, records the buffer time, starts a new session id
                // on a resetting bind, publishes that id, calls onHide and reports the hit.
                1 -> {
                    if (url == lastPlayUrl) return@subscribe
                    bufferTime = (System.currentTimeMillis() - loadStartTime).toString()
                    lastPlayUrl = url
                    if (isResetParameter) {
                        playSessionId = System.currentTimeMillis().toString()
                    }
                    AppLogger.debug("TinyVideoReportHelper", "播放onPrepared,vid:${videoModel?.vid}  mBufferTime:${bufferTime},url:$url ,mPlaySessionId:${playSessionId}")
                    PlayStateManager.instance.publishTitle(playSessionId)
                    holder?.onHide()
                    reportVideoHit(videoModel, this.source, this.clientModule)
                }
                // After one completion is handled, further completions within 500 are ignored.
                // Progress under 0.9 is only logged. Two handled completions without a code-2
                // state between them call stopPlayback.
                8 -> {
                    //重复消息的过滤，部分机型重复上报多个onCompletion消息(仅完成一次播放行为)
                    if (!isCompleteGuardEnabled) return@subscribe
                    //当前重复次数统计
                    completeCount++
                    if (SinglePlayer.getInstance().progress < 0.9f) {
                        AppLogger.debug("播放失败，请重试:mVideoinfo?.title:${videoModel?.title}")
                    }
                    holder?.onShow()

                    if (completeCount == 2) {
                        AppLogger.debug("TinyVideoReportHelper", "mPlayCommpeteCount:===2")
                        holder?.stopPlayback()
                    }
                    isCompleteGuardEnabled = false
                    // Reopens the guard after 500 through a new Handler, so release does not
                    // cancel this callback.
                    Handler().postDelayed({
                        isCompleteGuardEnabled = true
                        AppLogger.debug("onCompletion - 500毫秒内响应了多次播放完成")
                    }, 500)
                }
                // Code 4 is logged as an error. When offline it only sets state 1 and returns,
                // with no report, no retry and no cache deletion.
                4 -> {
                    try {
                        if (!NetWorkHelper.isConnected(GlobalApplication.getAppContext())) {
                            playerHolder?.playbackState?.state = 1
                            return@subscribe
                        }
                        //上报
                        playSpeed = (SinglePlayer.getInstance().progress * 100).toInt()
                        val errorSet = it.data as Pair<Int, Int>
                        AppLogger.debug("cxf", "播放出错了：what->${errorSet.first},extra->${errorSet.second},url:$url,mPlayVideoSpeed:${playSpeed}")
                        // An error report needs progress of at least 0.01, because playSpeed is
                        // truncated: progress 0.005 gives 0 and nothing is sent.
                        if (playSpeed > 0 && playUrls.isNotEmpty() && urlIndex < playUrls.size && playUrls[urlIndex] != null) {
                            videoModel?.vid?.let { vid ->
                                reportPlayingError(vid, playUrls[urlIndex].define, playUrls[urlIndex].cdn_source,
                                    playSpeed.toString(), errorSet.first.toString(), errorSet.second.toString())
                            }
                        }
                        // With one URL it replays after 1000, up to MAX_RETRY_COUNT times, so the
                        // sixth online error sets state 1. With several URLs each error queues a
                        // source change, and PlayHandler sets state 1 once the last URL fails.
                        if (playUrls.size == 1) {
                            if (retryCount < MAX_RETRY_COUNT) {
                                handler.sendEmptyMessageDelayed(MSG_REPEAT_PLAY, 1000)
                                retryCount++
                            } else {
                                AppLogger.debug("cxf", "提示播放出错了222")
                                playerHolder?.playbackState?.state = 1
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_CHANGE_SOURCE, 1000)
                        }
                        // Deletes the file at externalCacheDir/vid at once, before the queued
                        // message runs 1000 later.
                        FileUtils2.deleteFileByPath(GlobalApplication.getAppContext().externalCacheDir.toString() + "/" + videoModel?.vid)
                    } catch (e: IllegalStateException) {
                        AppLogger.debug("mVideoView error", e.toString() + "")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Code 3 carries a playing flag: state 2 is left as it is, otherwise playing gives
                // state 3 and not playing gives -1.
                3 -> {
                    val isPlaying = it.data as Boolean
                    if (holder?.playbackState?.state == 2) return@subscribe
                    if (isPlaying) {
                        holder?.playbackState?.state = 3
                    } else {
                        holder?.playbackState?.state = -1
                    }
                }
                // Code 2 clears completeCount, so the next completion counts from 1 and does not
                // stop playback; it then starts the holder and posts EventStartPlay.
                2 -> {
                    //开始回调播放进度时重置完成次数
                    completeCount = 0
                    holder?.playbackState?.state = -1
                    holder?.startPlayback()
                    videoModel?.let { RxBus.getBusLazy().post(EventStartPlay(it)) }
                }
            }
        })
        // Size and rotation events are not filtered by surface and go to the last bound holder.
        // Code 0 applies width, height and the sample aspect ratio; code 2 applies rotation, using
        // 0 when the data is not an Int.
        disposables.add(SinglePlayer.getInstance().eventStream.subscribe {
            when (it.code) {
                0 -> {
                    val sizeInfo = it.data as? VideoSizeInfo
                    if (sizeInfo != null) {
                        playerHolder?.setVideoSize(sizeInfo.width, sizeInfo.height)
                        playerHolder?.getVideoView()?.setVideoSize(sizeInfo.width, sizeInfo.height)
                        playerHolder?.getVideoView()?.setVideoSarSize(sizeInfo.sarNum, sizeInfo.sarDen)
                    }
                }
                2 -> {
                    val rotation = it.data as? Int
                    playerHolder?.setVideoRotation(rotation ?: 0)
                    playerHolder?.getVideoView()?.setVideoRotation(rotation ?: 0)
                }
            }
        })
    }


    /**
     * False during the 500 window after a completion was handled.
     */
    private var isCompleteGuardEnabled = true

    var playerHolder: TinyVideoPlayHolder? = null
        private set
    /**
     * Carries the delayed replay and source-switch messages; PlayHandler reads urlIndex, playUrls
     * and playerHolder from this reporter when a message runs, not when it was sent.
     */
    private val handler = PlayHandler(this)
    private val disposables = CompositeDisposable()

    /**
     * Drops pending replay and source-switch messages and all subscriptions; clear leaves the
     * composite usable, so bindPlayer can be called again afterwards.
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
        disposables.clear()
    }


    /**
     * False when holder or its surface2 is null; otherwise compares that surface with the player's
     * current surface.
     */
    fun isSurfaceCurrent(holder: TinyVideoPlayHolder?): Boolean {
        return holder?.surface2 != null && SinglePlayer.getInstance().surface == holder?.surface2
    }

    private var tickCount = 0L

    /**
     * Counts a tick only while the player is playing, so paused ticks leave runTime unchanged.
     * tickCount is reset only by a resetting bind, so runTime keeps growing across pauses.
     */
    fun setTickEnabled(isFirst: Boolean = false) {
        if (SinglePlayer.getInstance().isPlaying()) {
            tickCount++
            runTime = tickCount * 16
            if (isFirst) {
                firstTicks += 1
            } else {
                secondTicks += 1
            }
        }
    }

    /**
     * Exposure context copied into both hit and action reports; when it is null, those fields stay
     * null in the hit and are left out of the action map.
     */
    var reportInfo: ExposureData? = null
    var source: String? = ""
    var clientModule: String? = ""

    /**
     * 标记播放开始时间
     */
    fun resetPlayStartTime() {
        playStartTime = System.currentTimeMillis()
    }

    /**
     * Sends the hit twice, as a VideoHitsModel through VideoHitReporter and as a track event
     * through ActionLogger, both carrying playSessionId. A non-empty activityId replaces the
     * video's activityid. Any exception is printed and swallowed, so a failed report does not
     * interrupt the state handling that called it.
     */
    private fun reportVideoHit(videoModel: TDVideoModel?, source: String?, client_module: String?) {
        if (!enabled) return
        if (videoModel == null) return
        try {
            val cdnSource = getCdnSource()
            val model = VideoHitsModel()
            model.id = videoModel.vid
            model.cdn_source = cdnSource
            model.source = source
            model.client_module = client_module
            model.page = videoModel.page
            model.position = videoModel.position

            model.rsource = videoModel.rsource
            model.ruuid = videoModel.ruuid
            model.rmodelid = videoModel.rmodelid
            model.strategyid = videoModel.strategyid
            model.lite = "0"
            model.frank = videoModel.frank
            model.createtime = videoModel.createtime
            model.cid = reportInfo?.cid
            model.c_module = reportInfo?.cModule
            model.c_page = reportInfo?.cPage
            model.f_module = reportInfo?.fModule
            model.refreshno = reportInfo?.refreshNo
            model.refresh = reportInfo?.refresh
            model.recinfo = videoModel.recinfo
            model.rtoken = videoModel.rtoken
            model.posrank = videoModel.posrank
            model.showrank = videoModel.showRank
            model.template = videoModel.template
            model.mp3id = videoModel.mp3id
            model.activityid = videoModel.activityid
            model.vuid = videoModel.uid
            model.vid_group = videoModel.vid_group
            // vtype is "0" only for item_type 3; every other type, 0 included, gives "1".
            model.vtype = if (this.videoModel?.item_type == 3) "0" else "1"
            model.item_type = videoModel.item_type.toString()
            model.vid_type = videoModel.video_type.toString()
            model.oid = oid
            if (!TextUtils.isEmpty(activityId)) {
                model.activityid = activityId
            }

            model.key = videoModel.keySearch
            model.playid = playSessionId
            VideoHitReporter().reportVideoHit(null, model)

            val builder = ActionLogger.TrackEventBuilder()
                .vid(videoModel.vid)
                .recinfo(videoModel.recinfo)
                .rtoken(videoModel.rtoken)
                .showRank(videoModel.showRank)
                .posRank(videoModel.posrank)
                .position(videoModel.getPosition())
                .page(videoModel.getPage())
                .vuid(videoModel.uid)
                .vidGroup(videoModel.vid_group)
                .vidType(videoModel.vid_type.toString())
                .itemType(videoModel.item_type.toString())
                .cid(reportInfo?.cid)
                .cPage(reportInfo?.cPage)
                .cModule(reportInfo?.cModule)
                .fModule(reportInfo?.fModule)
                .refreshNo(reportInfo?.refreshNo)
                .playId(playSessionId)
            ActionLogger.sendVideoHit(builder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps define "2" or "20" to ishigh "0". Any other non-empty value, such as "10", passes
     * through unchanged, and null or empty is sent as given.
     */
    private fun reportPlayingError(vid: String?, define: String?, cdn_source: String?, rate: String?, error_code: String?, extra_code: String?, ) {
        if (!enabled) return
        var ishigh = define
        if (!TextUtils.isEmpty(define)) {
            ishigh = if (ishigh == "2") {
                "0"
            } else if (ishigh == "20") {
                "0"
            } else {
                define
            }
        }

        val map = HashMapReplaceNull<String, Any?>()
        map["vid"] = vid
        map["ishigh"] = ishigh
        map["cdn_source"] = cdn_source
        map["rate"] = rate
        map["error_code"] = error_code
        map["extra_code"] = extra_code

        ApiRequestHelper.getInstance().requestWithCallback(null, ApiRequestHelper.getTDLogService().send_Playing_Error(map), null)
    }


    /**
     *  播放器切换cdn、source上报
     * @param vid
     * @param define 清晰度
     * @param fail_cdn_source 切换前cdn来源
     * @param new_cdn_source  切换后cdn来源
     */
    private fun reportCdnSwitch(vid: String?, define: String?, fail_cdn_source: String?, new_cdn_source: String?) {
        if (!enabled) return
        var ishigh = define
        if (!TextUtils.isEmpty(define)) {
            ishigh = if (ishigh == "2") {
                "0"
            } else if (ishigh == "20") {
                "0"
            } else {
                define
            }
        }

        val map = HashMapReplaceNull<String, Any?>()
        map["vid"] = vid
        map["ishigh"] = ishigh
        map["fail_cdn_source"] = fail_cdn_source
        map["new_cdn_source"] = new_cdn_source
        ApiRequestHelper.getInstance().requestWithCallback(null, ApiRequestHelper.getTDLogService().send_cdn_switch(map), null)
    }

    private var percent = 0
    /**
     * percent feeds the server map and sensorPercent the ActionLogger event; both are recomputed
     * on each reportAction.
     */
    private var sensorPercent = 0
    /**
     * When non-empty, replaces the video's activityid in the hit report.
     */
    var activityId = ""

    /**
     * Sends one action, such as "complete", twice: as a map to videoPlaySpeed and as a track event
     * to ActionLogger. Nothing is sent when no video is bound.
     */
    fun reportAction(action: String) {
        if (!enabled) return
        if (videoModel == null) return
        // "complete" always reports 100. Otherwise progress is scaled by 100, so 0.42 gives 42.
        // The error branch in bindPlayer stores the same scaled value here.
        playSpeed = when (action) {
            "complete" -> 100
            else -> (SinglePlayer.getInstance().progress * 100).toInt()
        }
        AppLogger.debug("mRunTime:${runTime}")
        // percent is runTime over duration times 100, truncated and capped at 100: runTime 4000
        // with duration 10000 gives 40, and a duration of 0 or less gives 0 without dividing.
        if (SinglePlayer.getInstance().duration <= 0) {
            percent = 0
        } else {
            percent = (runTime.toFloat() / SinglePlayer.getInstance().duration * 100).toInt()
        }

        AppLogger.debug("cxf", "mRunTime:$runTime,${(runTime / 1000).toInt()},mVideoinfo.name:${videoModel?.name},mPercent:$percent,mPlayVideoSpeed:$playSpeed")
        if (percent > 100) {
            percent = 100
        }
        val cdnSource = getCdnSource()
        var ishigh = "1"
        // This ishigh mapping differs from the error reports: the current URL with define "2"
        // gives "0", any other define gives "1", and having no valid current URL gives "0".
        if (playUrls.isNotEmpty() && urlIndex < playUrls.size && playUrls[urlIndex] != null) {
            ishigh = if ("2" == playUrls[urlIndex].define) {
                "0"
            } else {
                "1"
            }
        } else {
            ishigh = "0"
        }
        val map = HashMapReplaceNull<String?, String?>()
        map["vid"] = videoModel?.vid
        map["rate"] = playSpeed.toString() + ""
        map["action"] = action
        map["isonline"] = "0"
        map["percent"] = percent.toString()
        map["isdownload"] = ""
        map["videotype"] = if ("1" == videoModel?.teach) "0" else "1"
        map["isnew_user"] = ""
        map["buffertime"] = bufferTime
        map["cdn_source"] = cdnSource
        map["ishigh"] = ishigh
        map["playtime"] = (runTime / 1000).toInt().toString()
        map["playid"] = playSessionId
        map["source"] = source
        map["client_module"] = clientModule
        map["lite"] = "0"
        map["user_role"] = AccountUtils.getRoleWithFallback()
        map["rmodelid"] = videoModel?.rmodelid
        map["rsource"] = videoModel?.rsource
        map["ruuid"] = videoModel?.ruuid
        map["recsid"] = videoModel?.recsid
        map["strategyid"] = videoModel?.strategyid
        map["page"] = videoModel?.page
        map["position"] = videoModel?.position
        map["traceid"] = videoModel?.traceid
        map["oid"] = oid
        map["posrank"] = videoModel?.posrank
        map["showrank"] = videoModel?.showRank
        map["rtoken"] = videoModel?.rtoken
        map["recinfo"] = videoModel?.recinfo
        map["template"] = videoModel?.template
        // vtype is computed before item_type 0 is rewritten to 3, so a type-0 video sends vtype
        // "1" together with item_type "3".
        map["vtype"] = if (videoModel?.item_type == 3) "0" else "1"
        map["vuid"] = videoModel?.uid

        map["vid_group"] = videoModel?.vid_group

        reportInfo?.let {
            map["c_module"] = it.cModule
            map["c_page"] = it.cPage
            map["f_module"] = it.fModule
            map["refreshno"] = it.refreshNo
            map["refresh"] = it.refresh
            map["cid"] = it.cid
        }
        //如果视频item_type==0就设置为3
        if (0 == videoModel?.item_type) videoModel?.item_type = 3
        map["vid_type"] = "${videoModel?.video_type}"
        map["item_type"] = "${videoModel?.item_type}"
        var log: SearchLog? = null
        // key and type are added only when the search holder has a log with a non-empty keyword.
        searchHolder.let {
            log = it?.searchLog
            if (log != null && !TextUtils.isEmpty(log!!.keyword)) {
                AppLogger.debug("searchLog:" + log!!.keyword)
                map["key"] = log!!.keyword
                map["type"] = log!!.ptype
            }
        }
        ApiRequestHelper.getInstance().requestWithCallback(null, ApiRequestHelper.getTDLogService().videoPlaySpeed(map), null)
        //神策上报
        run {
            // Recomputes the same capped percentage into sensorPercent for the ActionLogger event.
            if (SinglePlayer.getInstance().duration <= 0) {
                sensorPercent = 0
            } else {
                sensorPercent = (runTime.toFloat() / SinglePlayer.getInstance().duration * 100).toInt()
            }
            AppLogger.info("TinyVideoReportHelper", "mRunTimeForSensor:${(runTime / 1000).toInt()},mVideoinfo.name:${videoModel?.name},mPercent:$sensorPercent,mPlayVideoSpeed:$playSpeed")
            if (sensorPercent > 100) {
                sensorPercent = 100
            }
            ActionLogger.TrackEventBuilder()
                .vid(videoModel?.vid)
                .playId(playSessionId)
                .playTime(runTime / 1000)
                .bufferTime(bufferTime)
                .percent(sensorPercent.toString())
                .rate(playSpeed.toString())
                .cdnSource(cdnSource)
                .position(videoModel?.getPosition())
                .page(videoModel?.getPage())
                .showRank(videoModel?.showRank)
                .posRank(videoModel?.posrank)
                .recinfo(videoModel?.recinfo)
                .rtoken(videoModel?.rtoken)
                .vidType(videoModel?.vid_type.toString())
                .vuid(videoModel?.uid)
                .vidGroup(videoModel?.vid_group)
                .itemType(videoModel?.item_type.toString())
                .apply {
                    reportInfo?.let {
                        cid(it.cid)
                        cPage(it.cPage)
                        cModule(it.cModule)
                        fModule(it.fModule)
                        refreshNo(it.refreshNo)
                        refresh(it.refresh)
                    }
                    searchHolder.let {
                        log = it?.searchLog
                        if (log != null && !TextUtils.isEmpty(log!!.keyword)) {
                            keyword(log!!.keyword)
                            searchType(log!!.ptype)
                        }
                    }
                }
                .let { ActionLogger.sendVideoPlay(it) }
        }
    }

    /**
     * Returns the current URL's cdn_source. It returns "UNKNOWN" when there are no URLs, urlIndex
     * is out of range, the source is null or empty, or reading it throws.
     */
    private fun getCdnSource(): String {
        var cdnSource = "UNKNOWN"
        try {
            var source: String? = null
            if (playUrls.isNotEmpty() && urlIndex < playUrls.size && playUrls[urlIndex] != null) {
                source = playUrls[urlIndex].cdn_source
            }
            cdnSource = if (source != null && !TextUtils.isEmpty(source)) source else "UNKNOWN"
        } catch (e: Exception) {
        }

        return cdnSource
    }


    /**
     * Handles the queued replay and source-change messages; when get2() gives no reporter, the
     * message is dropped.
     */
    private class PlayHandler(playReporter: TinyVideoPlayReporter) : WeakHandler<TinyVideoPlayReporter>(playReporter) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val reporter = get2() ?: return
            try {

                when (msg.what) {
                    // Replays the video at the same urlIndex on the holder's surface.
                    MSG_REPEAT_PLAY -> {
                        val holder = reporter.playerHolder
                        holder?.videoModel?.let { v -> TinyVideoPlayHelper.playWithCache(reporter.playerHolder?.surface2!!, v, reporter.urlIndex) }
                    }
                    MSG_CHANGE_SOURCE -> {
                        // Advances only while another URL remains: with 3 URLs, errors at index 0
                        // and 1 move to 1 and 2, and an error at 2 sets state 1. The switch is
                        // reported before urlIndex moves, so the report names the failing source
                        // and the next one.
                        if (reporter.urlIndex + 1 < reporter.playUrls.size) {
                            try {
                                reporter.videoModel?.vid?.let { vid ->
                                    reporter.reportCdnSwitch(vid, reporter.playUrls[reporter.urlIndex].define,
                                        reporter.playUrls[reporter.urlIndex].cdn_source, reporter.playUrls[reporter.urlIndex + 1].cdn_source)
                                }
                                reporter.urlIndex++
                                reporter.playerHolder!!.videoModel?.let { v -> TinyVideoPlayHelper.playWithCache(reporter.playerHolder?.surface2!!, v, reporter.urlIndex) }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            AppLogger.debug("cxf", "提示播放出错了111")
                            reporter.playerHolder?.playbackState?.state = 1
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
