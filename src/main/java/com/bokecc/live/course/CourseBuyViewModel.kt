/*
 * Runs a course purchase flow: it fetches pay info by course id or by sid, sends an SMS code,
 * creates a WeChat trade and looks up the trade result. Each request pushes its response into its
 * own live-data holder through reduce. All five requests share one ActionHolder. courseId is used
 * by every request except the sid lookup, and it is overwritten whenever pay info arrives with
 * data, so a sid lookup supplies the id that later calls use.
 */
package com.bokecc.live.course

import com.bokecc.live.LiveListLoader
import com.bokecc.live.PagedResultTransformer
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.CoursePayMidData
import com.ixdatia.datasdk.model.CourseTradeResult
import com.ixdatia.datasdk.model.CourseWxTrade

class CourseBuyViewModel : RxViewModel() {
    /**
     * Passed as holder to every ActionExecutor below, so all five requests share it.
     */
    private val refreshAction = ActionHolder()

    var courseId: String = ""
    var dateId: String = ""

    private var extraParams: Map<String, String> = mapOf()

    fun setExtraParams(params: Map<String, String>){
        extraParams = params
    }
    val payMidLiveData = PagedResultTransformer<Any, CoursePayMidData>(true)

    val sendSmsLiveData = LiveListLoader<Any, Any>()

    val wxTradeLiveData = PagedResultTransformer<Any, CourseWxTrade>()

    val tradeResultLiveData = LiveListLoader<Any, CourseTradeResult>()

    init {
        // keep the course id in sync with the latest valid pay info
        payMidLiveData.observe().filter { it.isMultiAction && it.data != null }.subscribe {
            // The filter above ensures data is non-null here, and only multi-action results update
            // the id.
            courseId = it.data!!.course_id
        }
    }

    var source: String? = null
    var channel: String? = null
    var salePageGroup: String? = null
    var vid: String? = null

    /**
     * Example: with s="e1", source "a", vid and salePageGroup null, and dateId "d", the result is
     * {event_id=e1, p_source=a, p_dateid=d, p_pagetype=0} plus extraParams. An empty salePageGroup
     * is still added, unlike source and vid.
     */
    fun buildParams(s:String, i:Int = 0): MutableMap<String, Any> {
        return mutableMapOf<String, Any>("event_id" to s).let {
            if (!source.isNullOrEmpty()) {
                it["p_source"] = source!!
            }
            if (!vid.isNullOrEmpty()) {
                it["p_vid"] = vid!!
            }
            if (salePageGroup != null) {
                it["p_salepage_group"] = salePageGroup.toString()
            }

            it["p_dateid"] = dateId
            it["p_pagetype"] = i
            // Extras go in last, so a matching key replaces event_id or any p_ entry set above.
            it.putAll(extraParams)
            it
        }
    }

    fun refreshCoursePayInfo() { // 刷新支付信息
        ActionExecutor.create<Any, BaseModel<CoursePayMidData>> {
            name = "refreshCoursePayInfo"
            source = ApiClient.getInstance().liveApi.fetchCoursePayMidInfo(courseId)
            dispatcher = payMidLiveData::reduce
            holder = refreshAction
        }.execute()
    }

    /**
     * Needs no courseId; the init observer sets courseId from this response.
     */
    fun refreshCoursePayInfoBySid(sid:String) { // 刷新支付信息
        ActionExecutor.create<Any, BaseModel<CoursePayMidData>> {
            name = "refreshCoursePayInfoBySid"
            source = ApiClient.getInstance().liveApi.fetchCoursePayMidInfoBySid(sid)
            dispatcher = payMidLiveData::reduce
            holder = refreshAction
        }.execute()
    }

    fun sendSmsCode2(mobile:String) {
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "sendSmsCode"
            source = ApiClient.getInstance().liveApi.sendSmsCode(mobile, courseId)
            dispatcher = sendSmsLiveData::reduce
            holder = refreshAction
        }.execute()
    }

    fun genWxTrade(mobile:String, code:String) {
        ActionExecutor.create<Any, BaseModel<CourseWxTrade>> {
            name = "genWxTrade"
            // The qualified reference reads the view model's tracking source rather than the
            // builder's source, and sends "-1" when it is null.
            source = ApiClient.getInstance().liveApi.genWxTrade(mobile, courseId, code, this@CourseBuyViewModel.source ?: "-1")
            dispatcher = wxTradeLiveData::reduce
            holder = refreshAction
        }.execute()
    }

    fun lookupTradeResult() {
        ActionExecutor.create<Any, BaseModel<CourseTradeResult>> {
            name = "lookupTradeResult"
            source = ApiClient.getInstance().liveApi.fetchTradeResult(courseId)
            dispatcher = tradeResultLiveData::reduce
            holder = refreshAction
        }.execute()
    }
}
