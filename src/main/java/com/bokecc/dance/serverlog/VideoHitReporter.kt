/*
 * Reports a video view to the server. It copies fields of a VideoHitsModel into a parameter map
 * and sends that map through the watchVideo request, passing the caller's activity to the request
 * helper. Six fields get "-1" in place of a null or empty value, and all other fields are copied
 * as they are.
 */
package com.bokecc.dance.serverlog

import android.text.TextUtils

import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.VideoHitsModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull

/**
 * The class holds no state, so one instance can report any number of hits.
 */
class VideoHitReporter() {
    fun reportVideoHit(pageActivity: BaseActivity?, videoHitModel: VideoHitsModel) {
        val map = HashMapReplaceNull<String, Any?>()
        map["vid"] = videoHitModel.id
        map["cdn_source"] = videoHitModel.cdn_source
        map["source"] = videoHitModel.source
        // TextUtils.isEmpty is true for both null and "". So an rsource of "" or null is sent as
        // "-1", while "home" is sent unchanged. The next five checks follow the same rule.
        if (TextUtils.isEmpty(videoHitModel.rsource)) {
            map["rsource"] = "-1"
        } else {
            map["rsource"] = videoHitModel.rsource
        }
        //uuid
        if (TextUtils.isEmpty(videoHitModel.ruuid)) {
            map["ruuid"] = "-1"
        } else {
            map["ruuid"] = videoHitModel.ruuid
        }
        if (TextUtils.isEmpty(videoHitModel.rank)) {
            map["rank"] = "-1"
        } else {
            map["rank"] = videoHitModel.rank
        }
        if (TextUtils.isEmpty(videoHitModel.frank)) {
            map["frank"] = "-1"
        } else {
            map["frank"] = videoHitModel.frank
        }
        if (TextUtils.isEmpty(videoHitModel.rmodelid)) {
            map["rmodelid"] = "-1"
        } else {
            map["rmodelid"] = videoHitModel.rmodelid
        }

        if (TextUtils.isEmpty(videoHitModel.strategyid)) {
            map["strategyid"] = "-1"
        } else {
            map["strategyid"] = videoHitModel.strategyid
        }
        // From here on, fields are put into the map without a default.
        map["client_module"] = videoHitModel.client_module
        map["page"] = videoHitModel.page
        map["position"] = videoHitModel.position
        map["lite"] = videoHitModel.lite
        map["createtime"] = videoHitModel.createtime
        map["traceid"] = videoHitModel.traceid
        map["recsid"] = videoHitModel.recsid
        map["f_vid"] = videoHitModel.f_vid
        map["c_module"] = videoHitModel.c_module
        map["c_page"] = videoHitModel.c_page
        map["f_module"] = videoHitModel.f_module
        map["refreshno"] = videoHitModel.refreshno
        map["refresh"] = videoHitModel.refresh
        map["posrank"] = videoHitModel.posrank
        map["showrank"] = videoHitModel.showrank
        map["rtoken"] = videoHitModel.rtoken
        map["recinfo"] = videoHitModel.recinfo
        map["template"] = videoHitModel.template
        map["cid"] = videoHitModel.cid
        map["key"] = videoHitModel.key
        map["activityid"] = videoHitModel.activityid
        map["mp3id"] = videoHitModel.mp3id
        map["vtype"] = videoHitModel.vtype
        map["vuid"] = videoHitModel.vuid
        map["vid_type"] = videoHitModel.vid_type
        map["item_type"] = videoHitModel.item_type
        map["oid"] = videoHitModel.oid
        map["vid_group"] = videoHitModel.vid_group
        map["playid"] = videoHitModel.playid
        // pageActivity may be null and is passed to the request helper as it is. No response
        // callback is given.
        ApiRequestHelper.getInstance().requestWithLoader(
            pageActivity,
            ApiRequestHelper.getBasicService2().watchVideo(map),
            null
        )
    }
}
