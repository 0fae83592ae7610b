/*
 * Sends play-end recommendation analytics for one video model. Both report methods first run
 * fillDefaults on the model, then send the shared page, module, client-module and from-module
 * values to two loggers. A subclass sets clientModule and fromModule before it reports, so both
 * events carry those values, and it invokes the listener held here when the user asks for a
 * repeat.
 */
package com.bokecc.dance.player.playend

import android.text.TextUtils
import com.bokecc.log.ActionLogger
import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.liblog.app.LogManager
import com.ixdatia.liblog.request.ReportParams

open class PlayEndTracker {
    /**
     * Stays null until it is assigned; PlayEndLandController calls it through ?., so a repeat tap
     * does nothing while it is null.
     */
    var listener: RepeatListener? = null

    /**
     * Page and module codes used by both report methods here and by the subclass's exposure
     * params.
     */
    protected val pageCode = "P001"
    protected val moduleCode = "M075"
    var fromModule = ""
    protected val refreshNo = 1
    /**
     * Protected and mutable so a subclass can replace it; PlayEndLandController sets "fullscreen"
     * in its init, which runs after this initializer.
     */
    protected var clientModule = "播放结束页"
    private val source = "播放结束页"

    /**
     * Reports a tap twice, as a ReportParams video report and as a track event through
     * LogSender.send. posRank becomes "-1" only when it is null, so an empty string is passed
     * through, unlike in reportExposure.
     */
    fun reportClick(model: TDVideoModel) {
        fillDefaults(model)
        ReportParams.Builder()
            .setModuleName(moduleCode)
            .setPageName(pageCode)
            .setFromModule(fromModule)
            .setClientModule(clientModule)
            .setRefreshNo("1")
            .applyExposure(model)
            .setPosRank(if (model.posRank != null) model.posRank else "-1")
            .build().reportVideo()

        val trackerEventBuilder = ActionLogger.TrackEventBuilder()
            .setPageCode(pageCode)
            .setModuleCode(moduleCode)
            .setFromModule(fromModule)
            .setFlag("1")
            .setVid(model.vid)
            .setShowRank(model.showRank)
            .setPage(model.page)
            .setPosition(model.position)
            .setUid(model.uid)
        ActionLogger.LogSender.send(trackerEventBuilder)
    }

    /**
     * The map report is skipped when vid is empty, but the track event below is still sent. The
     * map fixes position and page to "1", while the track event uses the model's own values.
     */
    fun reportExposure(model: TDVideoModel) {
        fillDefaults(model)
        val vids_exposure = HashMap<String, Any?>()
        try {
            vids_exposure["vid"] = model.vid
            vids_exposure["c_module"] = moduleCode
            vids_exposure["c_page"] = pageCode
            vids_exposure["client_module"] = clientModule
            vids_exposure["source"] = source
            vids_exposure["vid_type"] = model.video_type
            vids_exposure["item_type"] = model.item_type
            vids_exposure["posrank"] = if (TextUtils.isEmpty(model.posRank)) "-1" else model.posRank
            vids_exposure["showrank"] = model.showRank
            vids_exposure["rtoken"] = model.rtoken
            vids_exposure["recinfo"] = model.recinfo
            vids_exposure["template"] = model.template
            vids_exposure["vtype"] = "1"
            vids_exposure["vuid"] = model.uid
            vids_exposure["vid_group"] = model.vid_group
            vids_exposure["position"] = "1"
            vids_exposure["page"] = "1"
            vids_exposure["f_module"] = fromModule

        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!TextUtils.isEmpty(model.vid)) {
            LogManager.getInstance().logReporter.report(0, vids_exposure)
        }
        val trackerEventBuilder = ActionLogger.TrackEventBuilder()
            .setPageCode(pageCode)
            .setModuleCode(moduleCode)
            .setFromModule(fromModule)
            .setFlag("1")
            .setVid(model.vid)
            .setShowRank(model.showRank)
            .setPage(model.page)
            .setPosition(model.position)
            .setUid(model.uid)
        ActionLogger.LogSender.sendLog(trackerEventBuilder)
    }

    /**
     * Mutates the caller's model in place: each empty or null field becomes "-1", so a second call
     * changes nothing and later reports see "-1" instead of a blank.
     */
    private fun fillDefaults(model: TDVideoModel) {
        if (TextUtils.isEmpty(model.rtoken)) model.rtoken = "-1"
        if (TextUtils.isEmpty(model.template)) model.template = "-1"
        if (TextUtils.isEmpty(model.uid)) model.uid = "-1"
        if (TextUtils.isEmpty(model.vid_group)) model.vid_group = "-1"
        if (TextUtils.isEmpty(model.recinfo)) model.recinfo = "-1"
        if (TextUtils.isEmpty(model.vtype)) model.vtype = "-1"
        if (TextUtils.isEmpty(model.uid)) model.uid = "-1"
    }
}
