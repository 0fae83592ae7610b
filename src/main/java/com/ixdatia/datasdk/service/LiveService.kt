/*
 * Declares the live-room HTTP API as a Retrofit interface. Each method maps to one backend action,
 * chosen by the `mod`/`ac` pair in its relative path, and is built from the shared `mVersion`
 * prefix. Arguments are added as query parameters. Only `getSimpleUserInfo` returns an RxJava
 * Observable; every other method returns a Single. Most responses are wrapped in `BaseModel` with
 * a typed payload. With Retrofit's RxJava adapter, no request is sent until the caller subscribes,
 * and failures arrive through the error channel. The methods keep no shared state, so they can be
 * called in any order.
 */
package com.ixdatia.datasdk.service

import com.ixdatia.datasdk.model.BalanceModel
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.CourseLabelResp
import com.ixdatia.datasdk.model.CoursePayMidData
import com.ixdatia.datasdk.model.CourseProjectionConfig
import com.ixdatia.datasdk.model.CourseTradeResult
import com.ixdatia.datasdk.model.CourseWxTrade
import com.ixdatia.datasdk.model.JoinLiveFamilyInfo
import com.ixdatia.datasdk.model.LiveAnchorCouseResp
import com.ixdatia.datasdk.model.LiveCourseInfo
import com.ixdatia.datasdk.model.LiveCourseSlideWrapper
import com.ixdatia.datasdk.model.LiveCourseTag
import com.ixdatia.datasdk.model.LiveFamilyDetail
import com.ixdatia.datasdk.model.LiveOpenCourseModel
import com.ixdatia.datasdk.model.LiveRedPackageResp
import com.ixdatia.datasdk.model.LiveRedPoint
import com.ixdatia.datasdk.model.LiveRollcall
import com.ixdatia.datasdk.model.LiveSource
import com.ixdatia.datasdk.model.LiveStatusModel
import com.ixdatia.datasdk.model.LiveTopCardModel
import com.ixdatia.datasdk.model.LiveUpgrade
import com.ixdatia.datasdk.model.LiveVoteModel
import com.ixdatia.datasdk.model.LiveVoteTemplate
import com.ixdatia.datasdk.model.MsgLiveModel
import com.ixdatia.datasdk.model.MyDownloadUserBean
import com.ixdatia.datasdk.model.PayBubbleData
import com.ixdatia.datasdk.model.ServerTimeResp
import com.ixdatia.datasdk.model.SimpleUserInfo
import com.ixdatia.datasdk.model.UserRPDetail
import com.ixdatia.datasdk.model.UserRPGift
import com.ixdatia.datasdk.model.VideoRewardGift
import com.ixdatia.datasdk.model.rtc.RtcAcceptResp
import com.ixdatia.datasdk.model.rtc.RtcApplyListResp
import com.ixdatia.datasdk.model.rtc.RtcApplyStatus

import io.reactivex.Observable as o
import io.reactivex.Single as x

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface LiveService {

    /**
     * The prefix must be a compile-time `const`, because it is interpolated inside annotation
     * arguments, which only accept constants.
     */
    companion object {
        private const val mVersion = "api.php?"
    }

    /**
     * 转载回调
     */
    @GET("${mVersion}mod=live_hub&ac=pre_turn_source")
    fun authorTurnSrc(@Query("sources") sources: String): x<BaseModel<LiveSource>>

    /**
     * Takes no parameters, so the request carries only the fixed `mod` and `ac` values. The
     * server's reply is left untyped as `Any`.
     */
    @GET("${mVersion}mod=live_hub&ac=turned_source")
    fun authorTurnedSrc(): x<BaseModel<Any>>

    //直播预约-渲染列表
    @GET("${mVersion}mod=livecourse_open&ac=list")
    fun openCourseList(): x<BaseModel<LiveOpenCourseModel>>

    //直播预约-新增预约
    @GET("${mVersion}mod=livecourse_open&ac=add")
    fun openCourseAdd(@Query("title") title: String, @Query("start_time") start_time: Long): x<BaseModel<Any>>

    //直播预约-预约删除
    @GET("${mVersion}mod=livecourse_open&ac=del")
    fun openCourseDel(@Query("id") id: String): x<BaseModel<Any>>

    //设置开播标题和封面
    @POST("${mVersion}mod=live&ac=set_title")
    @Multipart
    fun setTitleAndCover(
            @Query("title") title: String,
            @Query("active_name") activeName: String,
            @Part part: MultipartBody.Part? = null
    ): x<BaseModel<Any>>

    //设置开播标题
    @POST("${mVersion}mod=live&ac=set_title")
    fun setTitle(
            @Query("title") title: String?,
            @Query("active_name") activeName: String?
    ): x<BaseModel<Any>>

    /**
     * All five values are required and sent in the URL. `reason` is a numeric code, and
     * `reason_txt` carries its text.
     */
    @GET("${mVersion}mod=live_admin&ac=silence")
    fun forbidWords(@Query("fuid") fuid: String, @Query("suid") suid: String, @Query("reason") reason: Int, @Query("reason_txt") reason_txt: String, @Query("ttl") ttl: Int): x<BaseModel<Any>>

    //获取直播家族信息
    @GET("${mVersion}mod=live&ac=family")
    fun loadFamilyInfo(@Query("suid") suid: String): x<BaseModel<JoinLiveFamilyInfo>>

    //申请连麦
    @GET("${mVersion}mod=live&ac=rtc_apply")
    fun rtcApply(@Query("suid") suid: String): x<BaseModel<Any>>

    //取消连麦申请
    @GET("${mVersion}mod=live&ac=rtc_apply_cancel")
    fun rtcApplyCancel(@Query("suid") suid: String): x<BaseModel<Any>>

    //管理员开关
    @GET("${mVersion}mod=live&ac=rtc_apply_open")
    fun rtcApplyOpen(): x<BaseModel<Any>>

    //直播连麦应用回答
    @GET("${mVersion}mod=live&ac=rtc_accept")
    fun rtcAccept(@Query("reuid") reuid: String, @Query("suid") suid: String?): x<BaseModel<RtcAcceptResp?>>

    //直播连麦应用回答失败
    @GET("${mVersion}mod=live&ac=rtc_accept_fail")
    fun rtcAcceptFail(@Query("reuid") reuid: String, ): x<BaseModel<Any>>

    //直播连麦应用回答成功
    @GET("${mVersion}mod=live&ac=rtc_accept_success")
    fun rtcAcceptSuccess(@Query("reuid") reuid: String): x<BaseModel<Any>>

    //直播连麦关闭
    @GET("${mVersion}mod=live&ac=rtc_close")
    fun rtcClose(@Query("suid") suid: String): x<BaseModel<Any>>

    //关闭/打开麦上屏幕分享画面
    @GET("${mVersion}mod=live&ac=rtc_toggle_screen")
    fun rtcToggleScreen(@Query("suid") suid: String, @Query("type") type: Int): x<BaseModel<Any>>

    //连麦申请列表
    @GET("${mVersion}mod=live&ac=rtc_apply_list")
    fun rtcApplyList(@Query("suid") suid: String): x<BaseModel<RtcApplyListResp>>

    /**
     * `reuid` is nullable. Retrofit omits a query parameter whose value is null, so passing null
     * sends only `suid`.
     */
    @GET("${mVersion}mod=livefans&ac=followuser")
    fun followUser(@Query("suid") suid: String, @Query("reuid") reuid: String?): x<BaseModel<Any>>

    /**
     * The payload type is nullable, so callers must handle a successful `BaseModel` whose data is
     * absent.
     */
    @GET("${mVersion}mod=live&ac=rtc_had_apply")
    fun rtcApplyStatus(@Query("suid") suid: String): x<BaseModel<RtcApplyStatus?>>

    //用户抢红包
    @GET("${mVersion}mod=live_redpackage&ac=rob")
    fun userGrabRP(@Query("suid") suid: String, @Query("gl_id") gl_id: Long): x<BaseModel<UserRPGift>>

    //抽奖结果中奖用户
    @GET("${mVersion}mod=live_redpackage&ac=winner_list")
    fun winnerList(@Query("suid") suid: String, @Query("gl_id") gl_id: Long, @Query("page") page: Int): x<BaseModel<MutableList<UserRPDetail>>>

    //直播间红包开启计划
    @GET("${mVersion}mod=live_redpackage&ac=list")
    fun listLiveRedPackage(@Query("suid") suid: String): x<BaseModel<LiveRedPackageResp>>

    /**
     * Sends only the course id. The reply is untyped.
     */
    @GET("${mVersion}mod=livecourse_flower&ac=share")
    fun liveCourseFlowerShare(@Query("course_id") course_id: String): x<BaseModel<Any>>

    /**
     * Same endpoint group as the share call, with a different `ac`, also keyed only by
     * `course_id`.
     */
    @GET("${mVersion}mod=livecourse_flower&ac=reminder")
    fun liveCourseFlowerReminder(@Query("course_id") course_id: String): x<BaseModel<Any>>

    /**
     * Sends no parameters. The returned template can be used to build the arguments for
     * `liveVoteSend`.
     */
    @GET("${mVersion}mod=livecourse_vote&ac=editor")
    fun liveVoteTemplates(): x<BaseModel<LiveVoteTemplate>>

    /**
     * `option` travels as a single string, so any list of choices must already be encoded by the
     * caller. `expiry_sec` is an Int count of seconds.
     */
    @GET("${mVersion}mod=livecourse_vote&ac=send")
    fun liveVoteSend(@Query("topic") topic: String, @Query("expiry_sec") expiry_sec: Int,@Query("option") option:String ): x<BaseModel<LiveVoteModel>>

    /**
     * 获取投票结果
     */
    @GET("${mVersion}mod=livecourse_vote&ac=result")
    fun liveVoteResult(@Query("vote_id") vote_id: String): x<BaseModel<LiveVoteModel>>

    /**
     * 投票
     */
    @GET("${mVersion}mod=livecourse_vote&ac=point")
    fun liveVotePoint(@Query("vote_id") vote_id: String,@Query("key")key:String): x<BaseModel<Any>>

    /**
     * 结束投票
     */
    @GET("${mVersion}mod=livecourse_vote&ac=close")
    fun liveVoteClose(@Query("vote_id") vote_id: String): x<BaseModel<Any>>


    /**
     * This is the only Observable here. Retrofit's adapter still emits at most one response and
     * then completes or errors.
     */
    @GET("${mVersion}mod=live_simple&ac=user")
    fun getSimpleUserInfo(@Query("suid") suid: String): o<BaseModel<SimpleUserInfo>>

    /**
     * The flag is an Int, not a Boolean, and it is sent as the `status` query value.
     */
    @GET("${mVersion}mod=live_simple&ac=course_pay_robot")
    fun setCourseRobotEnable(@Query("status") enable: Int): x<BaseModel<Any>>

    /**
     * Shares the `LiveStatusModel` response type with `getLiveSimpleInfo`. The two differ only in
     * `mod` (`live` versus `live_simple`).
     */
    @GET("${mVersion}mod=live&ac=info")
    fun getLiveInfo(@Query("suid") suid: String): x<BaseModel<LiveStatusModel>>

    @GET("${mVersion}mod=live_simple&ac=info")
    fun getLiveSimpleInfo(@Query("suid") suid: String): x<BaseModel<LiveStatusModel>>

    /**
     * Sends no parameters. The request is identified only by its path.
     */
    @GET("${mVersion}mod=tab&ac=live_redpoint")
    fun queryLiveRedPoint(): x<BaseModel<LiveRedPoint>>

    /**
     * Returns a `BalanceModel`, so the caller gets the updated balance in the same reply as the
     * gift send.
     */
    @GET("${mVersion}mod=live&ac=gift_send")
    fun sendGift(@Query("suid") suid: String, @Query("gid") gid: String): x<BaseModel<BalanceModel>>

    /**
     * Same parameters as `sendGift`, but under `mod=live_bag`.
     */
    @GET("${mVersion}mod=live_bag&ac=gift_send")
    fun sendBagGift(@Query("suid") suid: String, @Query("gid") gid: String): x<BaseModel<BalanceModel>>

    /**
     * Targets a video by `vid` rather than a room by `suid`, and returns a different payload type
     * than the room gift calls.
     */
    @GET("${mVersion}mod=live_bag&ac=video_send")
    fun sendVideoBagGift(@Query("vid") vid: String, @Query("gid") gid: String): x<BaseModel<VideoRewardGift>>

    /**
     * The map is keyed by String. Multiple user ids travel in the single `uids` string.
     */
    @GET("${mVersion}mod=user&ac=my_down")
    fun myDownloadUserInfo(@Query("uids") uids: String): x<BaseModel<MutableMap<String, MyDownloadUserBean>>>

    /**
     * Same result shape as `myDownloadUserInfo`, but looked up by video ids in one `vids` string.
     */
    @GET("${mVersion}mod=user&ac=my_down_vids")
    fun myDownloadUserInfoWithVids(@Query("vids") vids: String): x<BaseModel<MutableMap<String, MyDownloadUserBean>>>


    /**
     * Takes no parameters. It returns the server's time in a `ServerTimeResp`, which callers can
     * compare with the local clock.
     */
    @GET("${mVersion}mod=live_redpackage&ac=mirsec")
    fun getServerTimeMs(): x<BaseModel<ServerTimeResp>>

    @GET("${mVersion}mod=live&ac=query_stream_format")
    fun queryStreamFormat(): x<BaseModel<CourseProjectionConfig>>

    /**
     * All four values are required query parameters, including the SMS `code`.
     */
    @GET("${mVersion}mod=livecourse&ac=wxtrade")
    fun genWxTrade(@Query("mobile") mobile: String, @Query("course_id") courseId: String, @Query("code") code: String, @Query("source") source: String): x<BaseModel<CourseWxTrade>>

    /**
     * Sends the `mobile` and `course_id` pair that `genWxTrade` also needs. The reply is untyped.
     */
    @GET("${mVersion}mod=livecourse&ac=smscode")
    fun sendSmsCode(@Query("mobile") mobile: String, @Query("course_id") courseId: String): x<BaseModel<Any>>

    /**
     * Needs only the course id, so it can be polled after a trade is created.
     */
    @GET("${mVersion}mod=livecourse&ac=traderesult")
    fun fetchTradeResult(@Query("course_id") courseId: String): x<BaseModel<CourseTradeResult>>

    /**
     * `endid` is passed through as a String. It is the only paging input this call has.
     */
    @GET("${mVersion}mod=livecourse_service&ac=index")
    fun fetchLiveMessages(@Query("endid") endid: String): x<BaseModel<MsgLiveModel>>

    /**
     * Both `page` and `page_size` are required; this interface supplies no defaults.
     */
    @GET("${mVersion}mod=live&ac=family_list")
    fun loadFamilyDetailUser(@Query("suid") suid: String, @Query("page") page: Int, @Query("page_size") pageSize: Int): x<BaseModel<LiveFamilyDetail>>

    @GET("${mVersion}mod=livecourse&ac=list")
    fun courseList(): x<BaseModel<LiveAnchorCouseResp>>

    @GET("${mVersion}mod=livecourse_ware&ac=list")
    fun listCourseSlide(): x<BaseModel<LiveCourseSlideWrapper>>

    /**
     * Has no parameters, as does `courseWareEnd`. The server must infer the target course.
     */
    @GET("${mVersion}mod=livecourse_ware&ac=start")
    fun courseWareStart(): x<BaseModel<Any>>

    @GET("${mVersion}mod=livecourse_ware&ac=end")
    fun courseWareEnd(): x<BaseModel<Any>>

    /**
     * Hits the same endpoint as `fetchCoursePayMidInfo` but sends `sid` instead of `course_id`.
     * Each call sends only one of the two keys.
     */
    @GET("${mVersion}mod=livecourse&ac=midinfo")
    fun fetchCoursePayMidInfoBySid(@Query("sid") sid: String): x<BaseModel<CoursePayMidData>>

    @GET("${mVersion}mod=livecourse&ac=midinfo")
    fun fetchCoursePayMidInfo(@Query("course_id") courseId: String): x<BaseModel<CoursePayMidData>>

    /**
     * Courses are looked up by `sid` here. The pay and trade calls above use `course_id`.
     */
    @GET("${mVersion}mod=livecourse&ac=info")
    fun fetchLiveCourseInfo(@Query("sid") sid: String): x<BaseModel<LiveCourseInfo>>

    /**
     * 获取回放标签
     */
    @GET("${mVersion}mod=livecourse&ac=time_tags")
    fun fetchTags(@Query("sid") sid: String): x<BaseModel<List<LiveCourseTag>>>

    /**
     * Both ids are required and are sent as strings.
     */
    @GET("${mVersion}mod=livecourse&ac=achieve_receive")
    fun achieveReceive(@Query("course_id") courseId: String, @Query("achieve_id") achieveId: String): x<BaseModel<Any>>

    /**
     * 置顶视频
     */
    @GET("${mVersion}mod=live_simple&ac=top_video_add")
    fun liveTopVideoAdd(@Query("vid") vid: String, @Query("title") title: String): x<BaseModel<Any>>

    /**
     * 取消置顶视频
     */
    @GET("${mVersion}mod=live_simple&ac=top_video_del")
    fun liveTopVideoDel(@Query("vid") vid: String): x<BaseModel<Any>>
    /**
     * 获取直播间可置顶卡片
     */
    @GET("${mVersion}mod=live_simple&ac=top")
    fun liveTopCards(@Query("suid") suid: String): x<BaseModel<LiveTopCardModel>>
    /**
     * 关闭/打开黑板
     */
    @GET("${mVersion}mod=live_simple&ac=blackboard_switch")
    fun liveBlackboardSwitch(@Query("status") status: Int): x<BaseModel<Any>>

    /**
     * Paged with `page` only; no page size is sent.
     */
    @GET("${mVersion}mod=livecourse&ac=label_list")
    fun courseExerciseList(@Query("sid") sid: String,@Query("page") page: Int): x<BaseModel<CourseLabelResp>>
    /**
     * 查询直播间升级信息
     */
    @GET("${mVersion}mod=live_simple&ac=upgrade")
    fun liveUpgrade(): x<BaseModel<LiveUpgrade>>


    /**
     * Keyed by `sid` and returns a single `PayBubbleData` wrapper.
     */
    @GET("${mVersion}mod=livecourse&ac=pay_bubble_list")
    fun fetchPayBubbleList(@Query("sid") sid: String): x<BaseModel<PayBubbleData>>

    /**
     * `confirm` defaults to 0. Kotlin callers that omit it go through the generated
     * default-argument helper, which then calls the proxy with 0.
     */
    @GET("${mVersion}mod=livecourse&ac=rollcall_report")
    fun liveReportViewTime(@Query("sid") sid: String, @Query("secend") secend: Int, @Query("scene") scene: String, @Query("confirm") confirm: Int =0): x<BaseModel<LiveRollcall>>

    /**
     * Unlike the other calls, the response is not wrapped in `BaseModel`. The body is deserialized
     * directly as `Any`.
     */
    @GET("${mVersion}mod=livecourse&ac=trial_watched")
    fun trialWatched(@Query("course_id") cid: String): x<Any>
}
