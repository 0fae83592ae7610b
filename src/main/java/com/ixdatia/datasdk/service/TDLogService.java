/*
 * Declares a Retrofit interface of GET endpoints for log and tracking reports. Each method's
 * relative URL is the mVersion prefix plus "mod=emptylog&ac=" and a fixed event name, so the ac
 * value alone picks the log type on the server. Arguments become query parameters: single values
 * through @Query, and free-form sets through @QueryMap. Retrofit leaves out a null @Query argument
 * but rejects a null key or value in a @QueryMap when the request is built. Most methods return a
 * cold RxJava Observable that sends nothing until it is subscribed. getVideoDisplay returns a Call
 * that must be executed or enqueued, and several ac values (ad_stat, video_display, live_onclick,
 * video_play_speed, start) are served by more than one method that differ only in how parameters
 * are passed.
 */
package com.ixdatia.datasdk.service;

import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 日志采集后端交互接口
 * 所有请求都走 api.php?mod=emptylog, ac 参数区分具体的日志类型.
 */
public interface TDLogService {

    String mVersion = "api.php?";

    /**
     * 广告错误上报
     */
    @GET(mVersion + "mod=emptylog&ac=ad_error")
    Observable<BaseModel<Object>> adError(@QueryMap Map<String, Object> params);


    /**
     * 广告相关的ad_report
     */
    @GET(mVersion + "mod=emptylog&ac=ad_report")
    Observable<ResponseBody> adReport(@QueryMap Map<String, String> params);

    /**
     * 广告相关的 上报
     */
    @GET(mVersion + "mod=emptylog&ac=ad_stat")
    Observable<BaseModel<ActiveModel>> adStat(@Query("adid") String adid, @Query("type") String type,
                                              @Query("action") String action,
                                              @Query("position") String position);


    /**
     * 广告相关的 上报, 带 vpara 参数
     */
    @GET(mVersion + "mod=emptylog&ac=ad_stat")
    Observable<BaseModel<ActiveModel>> adStat(@Query("adid") String adid, @Query("type") String type,
                                              @Query("action") String action,
                                              @Query("position") String position,
                                              @Query("vpara") String vpara);


    /**
     * 广告相关的 上报
     */
    @GET(mVersion + "mod=emptylog&ac=ad_stat")
    Observable<BaseModel<ResponseBody>> adStat(@QueryMap Map<String, String> params);


    /**
     * 广告请求状态上报
     */
    @GET(mVersion + "mod=emptylog&ac=ad_stat_request")
    Observable<BaseModel<ResponseBody>> adStatRequest(@QueryMap Map<String, String> params);

    /**
     * 日志:视频推荐
     */
    @GET(mVersion + "mod=emptylog&ac=videoplay_recommend")
    Observable<BaseModel<String>> addRecommedlog(@QueryMap Map<String, Object> params);


    /**
     * 播放buffer 采集的
     */
    @GET(mVersion + "mod=emptylog&ac=video_buffer")
    Observable<BaseModel<Object>> add_play_buffer_log(@QueryMap Map<String, Object> params);

    /**
     * 下载失败, 记录失败原因
     */
    @GET(mVersion + "mod=emptylog&ac=download_fail")
    Observable<BaseModel<Object>> add_downlaod_fail_log(@QueryMap Map<String, Object> params);

    /**
     * 视频曝光埋点
     */
    @GET(mVersion + "mod=emptylog&ac=video_display")
    Call<BaseModel<Object>> getVideoDisplay(@Query("vid") String vid, @Query("source") String source,
                                            @Query("client_module") String client_module,
                                            @Query("suid") String suid,
                                            @Query("pid") String pid);

    /**
     * 视频曝光埋点
     */
    @GET(mVersion + "mod=emptylog&ac=video_display")
    Observable<BaseModel<Object>> videoDisPlay(@QueryMap Map<String, Object> params);

    /**
     * 视频点击埋点
     */
    @GET(mVersion + "mod=emptylog&ac=video_click")
    Observable<BaseModel<Object>> videoClick(@QueryMap Map<String, Object> params);

    /**
     * 搜索结果点击埋点
     */
    @GET(mVersion + "mod=emptylog&ac=search_onclick")
    Observable<BaseModel<Object>> send_searchResult_click(@QueryMap Map<String, Object> params);

    /**
     * 搜索联想词点击埋点
     */
    @GET(mVersion + "mod=emptylog&ac=sug_onclick")
    Observable<BaseModel<Object>> sendSug(@QueryMap Map<String, Object> params);

    /**
     * 直播点击
     */
    @GET(mVersion + "mod=emptylog&ac=live_onclick")
    Observable<BaseModel<Object>> liveOnclick(@Query("source") String source,
                                              @Query("client_module") String client_module,
                                              @Query("suid") String suid);

    /**
     * 直播曝光
     */
    @GET(mVersion + "mod=emptylog&ac=live_display")
    Observable<BaseModel<Object>> liveDisplay(@QueryMap Map<String, Object> params);

    /**
     * 直播点击
     */
    @GET(mVersion + "mod=emptylog&ac=live_onclick")
    Observable<BaseModel<Object>> liveOnclick(@QueryMap Map<String, Object> params);

    /**
     * 关键动作点击埋点
     */
    @GET(mVersion + "mod=emptylog&ac=key_onclick")
    Observable<BaseModel<Object>> keyOnclick(@QueryMap Map<String, Object> params);

    /**
     * 上报视频 vid 信息
     */
    @GET(mVersion + "mod=emptylog&ac=dic_info")
    Observable<BaseModel<Object>> sendChannelVid(@Query("vid") String vid);


    /**
     * 页面浏览上报
     */
    @GET(mVersion + "mod=emptylog&ac=page_view")
    Observable<BaseModel<Object>> pageView(@QueryMap Map<String, Object> params);

    /**
     * 列表刷新埋点
     */
    @GET(mVersion + "mod=emptylog&ac=refresh")
    Observable<BaseModel<Object>> refreshList(@QueryMap Map<String, Object> params);


    /**
     * 对象点击上报
     */
    @GET(mVersion + "mod=emptylog&ac=obj_click")
    Observable<BaseModel<Object>> tinySongClick(@QueryMap Map<String, Object> params);

    /**
     * 对象曝光上报
     */
    @GET(mVersion + "mod=emptylog&ac=obj_display")
    Observable<BaseModel<Object>> tinyVideoDisPlay(@QueryMap Map<String, Object> params);

    /**
     * cdn 上传文件速度
     */
    @GET(mVersion + "mod=emptylog&ac=cdn_upload_speed")
    Observable<BaseModel<Object>> uploadCdnSpeed(@QueryMap Map<String, Object> params);

    /**
     * 上传文件失败
     */
    @GET(mVersion + "mod=emptylog&ac=upload_error")
    Observable<BaseModel<Object>> uploadError(@QueryMap Map<String, Object> params);


    //关键动作展示埋点
    @GET(mVersion + "mod=emptylog&ac=key_display")
    Observable<BaseModel<Object>> keyDisplay(@QueryMap Map<String, Object> params);

    /**
     * 分享点击
     */
    @GET(mVersion + "mod=emptylog&ac=share_onclick")
    Observable<BaseModel<Object>> shareClick(@QueryMap Map<String, Object> params);

    /**
     * 播放错误上报
     */
    @GET(mVersion + "mod=emptylog&ac=play_error")
    Observable<BaseModel<Object>> send_Playing_Error(@QueryMap Map<String, Object> params);

    /**
     * 关注点击上报
     */
    @GET(mVersion + "mod=emptylog&ac=follow_onclick")
    Observable<BaseModel<Object>> followClick(@QueryMap Map<String, Object> params);

    /**
     * cdn 切换上报
     */
    @GET(mVersion + "mod=emptylog&ac=cdn_switch")
    Observable<BaseModel<Object>> send_cdn_switch(@QueryMap Map<String, Object> params);

    /**
     * 直播时长上报
     */
    @GET(mVersion + "mod=emptylog&ac=live_duration")
    Observable<BaseModel<String>> liveDuration(@QueryMap Map<String, Object> params);

    /**
     * cdn 下载速度
     */
    @GET(mVersion + "mod=emptylog&ac=cdn_download_speed")
    Observable<BaseModel<Object>> cdn_downdload_speed(@QueryMap Map<String, Object> params);

    /**
     * 喜欢点击上报
     */
    @GET(mVersion + "mod=emptylog&ac=like_onclick")
    Observable<BaseModel<Object>> sendlikeOnclick(@QueryMap Map<String, Object> params);

    /**
     * 模板展示上报
     */
    @GET(mVersion + "mod=emptylog&ac=show_template")
    Observable<BaseModel<Object>> showTemplate(@QueryMap Map<String, Object> params);

    /**
     * 收藏点击上报
     */
    @GET(mVersion + "mod=emptylog&ac=fav_onclick")
    Observable<BaseModel<Object>> sendfavOnclick(@QueryMap Map<String, Object> params);


    /**
     * 用户点击上报
     */
    @GET(mVersion + "mod=emptylog&ac=user_click")
    Observable<BaseModel<Object>> userClick(@QueryMap Map<String, Object> params);

    /**
     * 用户展示上报
     */
    @GET(mVersion + "mod=emptylog&ac=user_display")
    Observable<BaseModel<Object>> userDisplay(@QueryMap Map<String, Object> params);

    /**
     * 送花点击上报
     */
    @GET(mVersion + "mod=emptylog&ac=send_flower")
    Observable<BaseModel<Object>> sendFlowerClick(@QueryMap Map<String, Object> params);

    /**
     * 图片失败处理
     */
    @GET(mVersion + "mod=emptylog&ac=image_error")
    Observable<BaseModel<Object>> imageError(@QueryMap Map<String, Object> params);

    /**
     * 按钮点击log统计
     */
    @GET(mVersion + "mod=emptylog&ac=down_onclick")
    Observable<BaseModel<Object>> sendDownOnclick(@QueryMap Map<String, Object> params);

    /**
     * 下载按钮click
     */
    @GET(mVersion + "mod=emptylog&ac=download_onclick")
    Observable<BaseModel<String>> downloadOnclick(@QueryMap HashMapReplaceNull<String, Object> params);

    /**
     * 直播播放速度统计
     */
    @GET(mVersion + "mod=emptylog&ac=live_broadcast_play_speed")
    Observable<BaseModel<Object>> homeStudyTime(@QueryMap Map<String, Object> params);

    /**
     * 使用时长上报
     */
    @GET(mVersion + "mod=emptylog&ac=use_time")
    Observable<BaseModel<Object>> userTime(@QueryMap Map<String, Object> params);

    /**
     * retailers点击上报
     */
    @GET(mVersion + "mod=emptylog&ac=retailers_click")
    Observable<BaseModel<Object>> retailersClick(@QueryMap Map<String, Object> params);

    /**
     * retailer展示上报
     */
    @GET(mVersion + "mod=emptylog&ac=retailers_display")
    Observable<BaseModel<Object>> retailersDisplay(@QueryMap Map<String, Object> params);

    /**
     * 日志:push消息接收
     */
    @GET(mVersion + "mod=emptylog&ac=push_arrival")
    Observable<BaseModel<Object>> pushReceived(@QueryMap Map<String, Object> params);

    /**
     * 切到后台上报
     */
    @GET(mVersion + "mod=emptylog&ac=backstage")
    Observable<BaseModel<Object>> backstage(@Query("source") String source);

    /**
     * 事件上报
     */
    @GET(mVersion + "mod=emptylog&ac=event")
    Observable<BaseModel<Object>> reportEvent(@QueryMap Map<String, Object> params);

    /**
     * 滑动事件
     *
     * @param vid        滑动的vid
     * @param action
     * @param vpara
     * @param source
     * @param client_mdule 入口
     * @return
     */
    @GET(mVersion + "mod=emptylog&ac=slide")
    Observable<BaseModel<Object>> getDanceTinySlided(@Query("vid") String vid, @Query("action") String action,
                                                     @Query("vpara") String vpara, @Query("source") String source,
                                                     @Query("client_mdule") String client_mdule);

    /**
     * grow_downflo 埋点
     */
    @GET(mVersion + "mod=emptylog&ac=grow_downflo")
    Observable<BaseModel<Object>> growDownflo(@Query("action") String action);

    /**
     * grow_recytea 埋点
     */
    @GET(mVersion + "mod=emptylog&ac=grow_recytea")
    Observable<BaseModel<Object>> growRecytea(@Query("action") String action);


    /**
     * 视频播放速度统计
     */
    @GET(mVersion + "mod=emptylog&ac=video_play_speed")
    Observable<BaseModel<Object>> playspeed(@QueryMap Map<String, Object> params);

    /**
     * 视频播放速度统计
     */
    @GET(mVersion + "mod=emptylog&ac=video_play_speed")
    Observable<BaseModel<String>> videoPlaySpeed(@QueryMap HashMapReplaceNull<String, String> params);

    /**
     * 从极速版跳转过来的上报
     */
    @GET(mVersion + "mod=emptylog&ac=from_liteapp")
    Observable<BaseModel<String>> sendfromLiteApp(@Query("liteapp_id") String liteapp_id, @Query("from_uuid") String from_uuid);

    /**
     * 评论展示上报
     */
    @GET(mVersion + "mod=emptylog&ac=comment_display")
    Observable<BaseModel<Object>> commentDisplay(@QueryMap Map<String, Object> params);

    /**
     * discrad_shot 上报
     */
    @GET(mVersion + "mod=emptylog&ac=discrad_shot")
    Observable<BaseModel<Object>> discradVideo(@Query("discon") String discon,
                                               @Query("disid") String disid);

    /**
     * 启动 start
     */
    @GET(mVersion + "mod=emptylog&ac=start")
    Observable<ResponseBody> sendStart(@Query("job_id") String job_id,
                                       @Query("scene") String scene,
                                       @Query("push_channel") String push_channel);

    /**
     * 启动 start
     */
    @GET(mVersion + "mod=emptylog&ac=start")
    Observable<ResponseBody> sendStart(@Query("scene") int scene);
}
