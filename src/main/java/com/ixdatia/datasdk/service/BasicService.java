/*
 * Declares, as a Retrofit service interface, the client side of an HTTP API in which each method
 * is one request to the api.php script. The endpoint is chosen by mod and ac query values that are
 * either fixed in the annotation path or passed in by the caller. Retrofit builds the
 * implementation at runtime and resolves each relative path against the base URL of the Retrofit
 * instance that creates it, so the only state here is two path constants. Arguments become URL
 * query pairs, form fields for the FormUrlEncoded posts, or multipart parts for uploads. Results
 * come back as a Retrofit Call, an RxJava 2 Single or Observable, or a raw ResponseBody, so the
 * creating Retrofit instance needs both a JSON converter for the BaseModel wrapper and an RxJava 2
 * call adapter.
 */
package com.ixdatia.datasdk.service;

import com.ixdatia.datasdk.model.ABParamModel;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.ActivityMp3;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.AdExtraService;
import com.ixdatia.datasdk.model.AdFrontPatchGroup;
import com.ixdatia.datasdk.model.AdMoneyListResponse;
import com.ixdatia.datasdk.model.AdTypeModel;
import com.ixdatia.datasdk.model.AnswerReplyModel;
import com.ixdatia.datasdk.model.AppAdModel;
import com.ixdatia.datasdk.model.AppInnerPushModel;
import com.ixdatia.datasdk.model.BalanceModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.BindPhoneShowResponse;
import com.ixdatia.datasdk.model.BindPhoneStatusResponse;
import com.ixdatia.datasdk.model.BlackList;
import com.ixdatia.datasdk.model.CallAppSendGold;
import com.ixdatia.datasdk.model.CommentModel;
import com.ixdatia.datasdk.model.DaRenFollowedModel;
import com.ixdatia.datasdk.model.DaRenGiftMsgModel;
import com.ixdatia.datasdk.model.DaRenSearchModel;
import com.ixdatia.datasdk.model.DaRenSendGiftModel;
import com.ixdatia.datasdk.model.DaRenSpaceInfoModel;
import com.ixdatia.datasdk.model.DaRenVideoModel;
import com.ixdatia.datasdk.model.DanceActiveTemplate;
import com.ixdatia.datasdk.model.DanceEntryBanner;
import com.ixdatia.datasdk.model.DanceSong;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.DownloadTips;
import com.ixdatia.datasdk.model.ExerciseAnswersList;
import com.ixdatia.datasdk.model.ExerciseAnswersModel;
import com.ixdatia.datasdk.model.ExerciseModel;
import com.ixdatia.datasdk.model.ExperimentConfigModel;
import com.ixdatia.datasdk.model.ExpertInfoModel;
import com.ixdatia.datasdk.model.ExpertPrivilegeModel;
import com.ixdatia.datasdk.model.ExpertTaskModel;
import com.ixdatia.datasdk.model.ExpertUpgradeModel;
import com.ixdatia.datasdk.model.FansActivities;
import com.ixdatia.datasdk.model.FdEncourageModel;
import com.ixdatia.datasdk.model.FdVideoModel;
import com.ixdatia.datasdk.model.Feedback;
import com.ixdatia.datasdk.model.FilterListModel;
import com.ixdatia.datasdk.model.FilterModel;
import com.ixdatia.datasdk.model.FitAdDataInfo;
import com.ixdatia.datasdk.model.FitCategoryModel;
import com.ixdatia.datasdk.model.FitFlowerModel;
import com.ixdatia.datasdk.model.FitNewUserGuide;
import com.ixdatia.datasdk.model.FitPlanModel;
import com.ixdatia.datasdk.model.FitQuitModel;
import com.ixdatia.datasdk.model.FitRecordModel;
import com.ixdatia.datasdk.model.FitShareModel;
import com.ixdatia.datasdk.model.FitTabModel;
import com.ixdatia.datasdk.model.FitUserEntryModel;
import com.ixdatia.datasdk.model.FitUserInfoModel;
import com.ixdatia.datasdk.model.FitUserModel;
import com.ixdatia.datasdk.model.FitVideoShareModel;
import com.ixdatia.datasdk.model.FlowerRankModel;
import com.ixdatia.datasdk.model.FlowerSwitchModel;
import com.ixdatia.datasdk.model.GiftBagModel;
import com.ixdatia.datasdk.model.GiftModel;
import com.ixdatia.datasdk.model.GiftSendList;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.GoodsModel;
import com.ixdatia.datasdk.model.HappigoResponse;
import com.ixdatia.datasdk.model.HasNewFollowModel;
import com.ixdatia.datasdk.model.HomeStudyListModel;
import com.ixdatia.datasdk.model.HomeTabInfo;
import com.ixdatia.datasdk.model.InterestTag;
import com.ixdatia.datasdk.model.IsUserFavModel;
import com.ixdatia.datasdk.model.JinGangModel;
import com.ixdatia.datasdk.model.LearnVideoModel;
import com.ixdatia.datasdk.model.LiveCouponModel;
import com.ixdatia.datasdk.model.LiveFirstRecharge;
import com.ixdatia.datasdk.model.LiveFreeGold;
import com.ixdatia.datasdk.model.LiveGoodModel;
import com.ixdatia.datasdk.model.LiveGoodViewerModel;
import com.ixdatia.datasdk.model.LiveRewardFlower;
import com.ixdatia.datasdk.model.LiveStatusModel;
import com.ixdatia.datasdk.model.LiveStickersModel;
import com.ixdatia.datasdk.model.LiveUserModel;
import com.ixdatia.datasdk.model.MP3Tip;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.Message;
import com.ixdatia.datasdk.model.MessageModel;
import com.ixdatia.datasdk.model.MessageNormal;
import com.ixdatia.datasdk.model.MineNum;
import com.ixdatia.datasdk.model.Mp3Model;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.MyFlowerRankModel;
import com.ixdatia.datasdk.model.NearbyPerson;
import com.ixdatia.datasdk.model.NearbyTeam;
import com.ixdatia.datasdk.model.NewVideoUserModel;
import com.ixdatia.datasdk.model.NotPlayUserModel;
import com.ixdatia.datasdk.model.OnlineUser;
import com.ixdatia.datasdk.model.OtherVerifyModel;
import com.ixdatia.datasdk.model.PermissionModel;
import com.ixdatia.datasdk.model.PhotoTemplateModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.QuitSurveyModel;
import com.ixdatia.datasdk.model.ReCommentModel;
import com.ixdatia.datasdk.model.RecommendBall;
import com.ixdatia.datasdk.model.RecommendBanner;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.RegModel;
import com.ixdatia.datasdk.model.ReleaseInfo;
import com.ixdatia.datasdk.model.RemoveAccountModel;
import com.ixdatia.datasdk.model.ReportModel;
import com.ixdatia.datasdk.model.RewardVideoResponse;
import com.ixdatia.datasdk.model.SearchAllResult;
import com.ixdatia.datasdk.model.SearchHotModel;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.SearchMiddleModel;
import com.ixdatia.datasdk.model.SearchMp3;
import com.ixdatia.datasdk.model.SearchResWord;
import com.ixdatia.datasdk.model.SearchUserMore;
import com.ixdatia.datasdk.model.SelectedFitnessModel;
import com.ixdatia.datasdk.model.SendFlowerConfig;
import com.ixdatia.datasdk.model.SignInModel;
import com.ixdatia.datasdk.model.SpaceShareInfoModel;
import com.ixdatia.datasdk.model.SpecialModel;
import com.ixdatia.datasdk.model.SquareFollowModel;
import com.ixdatia.datasdk.model.SquareHotModel;
import com.ixdatia.datasdk.model.SuggestModel;
import com.ixdatia.datasdk.model.SurveyModel;
import com.ixdatia.datasdk.model.TabDetailModel;
import com.ixdatia.datasdk.model.TagList;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.TeamFeedModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TeamMember;
import com.ixdatia.datasdk.model.TeamRanking;
import com.ixdatia.datasdk.model.TeamShareInfo;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinySong;
import com.ixdatia.datasdk.model.TinyVideoResponse;
import com.ixdatia.datasdk.model.TopicInfoModel;
import com.ixdatia.datasdk.model.TopicListModel;
import com.ixdatia.datasdk.model.TopicModel;
import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.UserInterestsModel;
import com.ixdatia.datasdk.model.UserMedalCertification;
import com.ixdatia.datasdk.model.UserModel;
import com.ixdatia.datasdk.model.VideoFitnessModel;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;
import com.ixdatia.datasdk.model.VideoHeaderModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.model.VideoPermissionModel;
import com.ixdatia.datasdk.model.VideoPlayTimeModel;
import com.ixdatia.datasdk.model.VideoRankModel;
import com.ixdatia.datasdk.model.VideoRankTipModel;
import com.ixdatia.datasdk.model.VideoRewardConfig;
import com.ixdatia.datasdk.model.VideoRewardGift;
import com.ixdatia.datasdk.model.VideoRewardHistory;
import com.ixdatia.datasdk.model.VideoRewardRank;
import com.ixdatia.datasdk.model.VideoSectionModel;
import com.ixdatia.datasdk.model.WXOrderModel;
import com.ixdatia.datasdk.model.WXShareModel;
import com.ixdatia.datasdk.model.YouzanModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit can only proxy interfaces, and each abstract method must carry exactly one HTTP method
 * annotation, with every parameter annotated. A method that breaks these rules fails with an
 * exception when Retrofit parses it, usually on its first call, and not at compile time, so new
 * entries need checking by running them.
 */
public interface BasicService {
    String mVersion = "api.php?";
    String mVersion2 = "api.php";

    /**
     * The static query already fixes mod and ac, so Retrofit appends reuid and client_module after
     * them. A null String argument makes Retrofit leave that pair out, so passing null for
     * client_module sends only reuid.
     */
    @GET("api.php?mod=user&ac=follow_user")
    Call<BaseModel<Object>> follow_user(@Query("reuid") String reuid, @Query("client_module") String client_module);

    /**
     * Call variant of unfollowing. A Call can be executed or enqueued only once and a second
     * attempt throws, so a retry must use clone().
     */
    @GET("api.php?mod=user&ac=unfollow_user")
    Call<BaseModel<Object>> unfollow_user(@Query("reuid") String reuid);

    /**
     * Same unfollow_user endpoint as unfollow_user above, exposed as a Single. It issues the
     * request when subscribed and delivers one success value or one error, for callers that
     * compose with RxJava.
     */
    @GET("api.php?mod=user&ac=unfollow_user")
    Single<BaseModel<Object>> unFollowUser(@Query("reuid") String reuid);

    /**
     * Leaves ac to the caller, so one method can reach several actions of the user module. For
     * example, ac "follow_user" with a reuid gives api.php?mod=user&ac=follow_user&reuid=..., the
     * same URL follow_user builds when client_module is null.
     */
    @GET("api.php?mod=user")
    Observable<BaseModel<Object>> followUser(@Query("ac") String ac, @Query("reuid") String reuid);

    //登录
    @GET("api.php?mod=user&ac=login_new")
    Single<BaseModel<Account>> login(@Query("type") String type, @Query("openid") String openid,
                                                             @Query("mobile") String mobile, @Query("pwd") String pwd, @Query("zone") String zone,@Query("name") String name,
                                                             @Query("avatar") String avatar,@Query("unionid") String unionid);

    //获取验证码
    @GET("api.php?mod=user&ac=get_verify_code")
    Observable<BaseModel<Object>> getVerify(@Query("mobile") String mobile, @Query("zone") String zone);

    //注册
    @GET("api.php?mod=user&ac=reg_new")
    Observable<BaseModel<Account>> registerByPhone(@QueryMap Map<String, Object> params);

    //检查是否注册
    @GET("api.php?mod=user&ac=isreg")
    Observable<BaseModel<RegModel>> isreg(@Query("mobile") String mobile, @Query("zone") String zone);

    //修改密码
    @GET("api.php?mod=user&ac=updatepwd")
    Observable<BaseModel<Account>> changePwdPhone(@QueryMap Map<String, Object> params);

    //第三方登录
    @GET("api.php?mod=user&ac=other_login")
    Single<BaseModel<List<Account>>> otherLogin(@Query("type") String type, @Query("openid") String openid,
                                                                    @Query("mobile") String mobile,@Query("zone") String zone, @Query("code") String code,@Query("smstype") String smstype,
                                                                    @Query("avatar") String avatar,@Query("name") String name, @Query("unionid") String unionid);

    //第三方登录验证是否绑定
    @GET("api.php?mod=user&ac=other_login_verify")
    Single<BaseModel<OtherVerifyModel>> otherLoginVerify(@Query("type") String type, @Query("openid") String openid);

    //更改昵称
    @GET("api.php?mod=user&ac=updatename")
    Observable<BaseModel<Account>> changeNickname(@Query("name") String name);

    //更新个人信息
    @GET("api.php?mod=user&ac=update_userinfo")
    Observable<BaseModel<Object>> updateUserInfo(@QueryMap Map<String, Object> params);

    //更改签名
    @GET("api.php?mod=user&ac=update_signature")
    Observable<BaseModel<Object>> changeSignnature(@Query("signature") String signature);

    //歌曲缺失反馈
    @GET("api.php?mod=video&ac=mp3_loss")
    Call<BaseModel<Object>> sendFeedback(@Query("name") String name, @Query("team") String team);

    //意见反馈
    @GET("api.php?mod=message&ac=txdfeed_add")
    Observable<BaseModel<Object>> sendFeedback(@Query("content") String content);

    //分享回调
    @GET("api.php?mod=user")
    Observable<BaseModel<Object>> shareCallback(@QueryMap Map<String, Object> params);

    /**
     * Play-count report keyed only by vid. The payload is typed as Object, so the response carries
     * nothing further for callers to read by type.
     */
    @GET("api.php?mod=top&ac=uplay")
    Observable<BaseModel<Object>> watchPersonNum(@Query("vid") String vid);

    /**
     * Sends every entry of params as a query pair after mod=top&ac=count_plush. In Retrofit a null
     * key or null value inside a QueryMap throws IllegalArgumentException while the request is
     * built, so callers must keep nulls out of the map.
     */
    @GET("api.php?mod=top&ac=count_plush")
    Observable<BaseModel<Object>> addNotification(@QueryMap Map<String, Object> params);

    /**
     * Only mod is fixed in the path, so the map has to supply ac as well; without it the URL
     * carries no action at all. The payload is declared as ArrayList<Object>, so its elements have
     * no model type.
     */
    @GET("api.php?mod=top")
    Observable<BaseModel<ArrayList<Object>>> sendsemId(@QueryMap Map<String, Object> params);

    /**
     * Every parameter of this hit report comes from the map, so the signature does not constrain
     * which keys are sent; the caller decides them.
     */
    @GET("api.php?mod=top&ac=hits")
    Observable<BaseModel<Object>> watchVideo(@QueryMap Map<String, Object> params);

    //分享成功统计
    @GET("api.php?mod=top&ac=ushare")
    Observable<BaseModel<Object>> shareSuccessSum(@Query("vid") String vid);

    /**
     * Reports the nomusic action of the top module for one vid and returns an untyped payload.
     */
    @GET("api.php?mod=top&ac=nomusic")
    Observable<BaseModel<Object>> addNoMp3(@Query("vid") String vid);

    //获取直播主数据
    @Deprecated
    @GET(mVersion + "mod=live&ac=info")
    Call<BaseModel<LiveStatusModel>> getLiveStatus(@Query("suid") String uid);

    /**
     * 结束直播
     *
     * @return
     */
    @GET("api.php?mod=live&ac=stop")
    Call<BaseModel<Object>> overLive();

    /**
     * 添加个人活动
     *
     * @param name
     * @param instr
     * @return
     */
    @GET("api.php?mod=litevideo&ac=add_persion_active")
    Call<BaseModel<ActiveModel>> addPersonActive(@Query("name") String name, @Query("instr") String instr,
                                                 @Query("per_active_id") String per_active_id);

    /**
     * 商品事件上报
     *
     * @param suid
     * @return
     */
    @GET("api.php?mod=live&ac=goods_event")
    Observable<BaseModel<Object>> reportGoodsEvent(@Query("suid") String suid);


    /**
     * 获取手机号码或openid绑定状态
     *
     * @param type
     * @param mobile
     * @param openid
     * @return
     */
    @GET("api.php?mod=user&ac=account_bind_status")
    Observable<BaseModel<BindPhoneStatusResponse>> checkBindStatus(@Query("type") String type, @Query("mobile") String mobile, @Query("zone") String zone,
                                                                                  @Query("openid") String openid, @Query("unionid") String unionid,@Query("code") String code,@Query("smstype") String smstype);

    /**
     * 检查是否绑定
     *
     * @return
     */
    @GET("api.php?mod=gcw_team&ac=check_is_bind")
    Observable<BaseModel<Object>> checkBindWX();

    /**
     * 绑定微信或QQ账号
     *
     * @param type
     * @param openid
     * @return
     */
    @GET("api.php?mod=user&ac=account_other_bind")
    Observable<BaseModel<Object>> bindWXOrQQ(@Query("type") String type, @Query("openid") String openid, @Query("unionid") String unionid);

    /**
     * 绑定手机号
     *
     * @param params
     * @return
     */
    @GET("api.php?mod=user&ac=account_mobile_bind")
    Observable<BaseModel<Object>> bindMobile(@QueryMap Map<String, Object> params);

    //解除绑定
    @GET("api.php?mod=user&ac=account_relieve_bind")
    Observable<BaseModel<Object>> relieveBind(@Query("type") String type);

    //账号冲突时绑定
    @GET("api.php?mod=user&ac=account_clash_bind")
    Observable<BaseModel<Object>> accountClashBind(@Query("bind_uid") String bind_uid, @Query("bind_type") String bind_type,
                                                   @Query("check_uid") String check_uid, @Query("pwd") String pwd);

    //账号冲突信息
    @GET("api.php?mod=user&ac=account_clash_show")
    Observable<BaseModel<BindPhoneShowResponse>> accountClashShow(@Query("bind_uid") String bind_uid, @Query("bind_type") String bind_type,
                                                                  @Query("smallvideo") String smallvideo);

    /**
     * 获取首页tab信息
     *
     * @param show_fit
     * @return
     */
    @GET("api.php?mod=tab&ac=get_list")
    Observable<BaseModel<List<HomeTabInfo>>> getTabInfo(@Query("show_fit") int show_fit);

    /**
     * Takes no arguments, so every call requests exactly api.php?mod=body_build&ac=frame_layer and
     * gets back a list of FitQuitModel.
     */
    @GET("api.php?mod=body_build&ac=frame_layer")
    Observable<BaseModel<ArrayList<FitQuitModel>>> getFitQuitInfo();

    /**
     * Returns a FitUserEntryModel for one vid. enter_id is also a query parameter of quitFitUser
     * and getFitUser on the same body_build module.
     */
    @GET("api.php?mod=body_build&ac=get_enter_id")
    Observable<BaseModel<FitUserEntryModel>> getEnterId(@Query("vid") String vid);

    /**
     * 返回时上报
     *
     * @return
     */
    @GET("api.php?mod=body_build&ac=out_show_now")
    Observable<BaseModel<Object>> quitFitUser(@Query("vid") String vid, @Query("enter_id") String enter_id);

    /**
     * Mixes two String ids with three int flags. Primitive ints cannot be null, so type,
     * exclude_self and cheer are always sent, including the value 0, while a null vid or enter_id
     * is dropped from the URL.
     */
    @GET("api.php?mod=body_build&ac=get_show_now")
    Observable<BaseModel<FitUserModel>> getFitUser(@Query("vid") String vid,
                                                   @Query("type") int type,
                                                   @Query("exclude_self") int exclude_self,
                                                   @Query("cheer") int cheer,
                                                   @Query("enter_id") String enter_id);

    /**
     * Issued as a GET although the action is put_show_now, so vid travels in the query string and
     * the request has no body.
     */
    @GET("api.php?mod=body_build&ac=put_show_now")
    Observable<BaseModel<Object>> postFitUser(@Query("vid") String vid);

    /**
     * No-argument fetch of a FitUserInfoModel for the fitness_guide action of body_build.
     */
    @GET("api.php?mod=body_build&ac=fitness_guide")
    Observable<BaseModel<FitUserInfoModel>> getFitUserInfo();

    //弹幕鼓励语
    @GET("api.php?mod=body_build&ac=encourage")
    Observable<BaseModel<FdEncourageModel>> getFitEncourage(@Query("vid") String vid);

    /**
     * 获取空间banner
     *
     * @return
     */
    @GET("api.php?mod=user&ac=myspace_banner")
    Observable<ResponseBody> getMySpaceBanner();

    /**
     * 获取视频上传权限
     *
     * @return
     */
    @GET("api.php?mod=video_upload&ac=permission")
    Observable<ResponseBody> getUpdateVideoPermission();

    /**
     * 获取搜索框推荐
     *
     * @return
     */
    @GET("api.php?mod=search&ac=new_radar")
    Observable<ResponseBody> getSearchRecommend();

    /**
     * 搜索
     *
     * @return
     */
    @GET("api.php?mod=search&ac=get_search")
    Observable<BaseModel<SearchAllResult>> getSearch(@QueryMap Map<String, Object> params);

    /**
     * 搜索词推荐
     *
     * @return
     */
    @GET("api.php?mod=search&ac=suggest_overall")
    Observable<BaseModel<List<SearchKey>>> getSugList(@Query("key") String key);

    /**
     * 发送第三方支付信息
     *
     * @param goodsid
     * @return
     */
    // 支付宝支付
    @GET("api.php?mod=pay&ac=alipay_trade_pay")
    Observable<BaseModel<String>> tradePlay(@Query("goodsid") String goodsid);

    /**
     * 我的消息
     *
     * @return
     */
    @GET("api.php?")
    Observable<BaseModel<ArrayList<MessageNormal>>> getMyMessage(@QueryMap Map<String, Object> params);

    /**
     * ac picks the operation on the work module for a single vid, so this one method serves any
     * work action that needs only a video id.
     */
    @GET("api.php?mod=work")
    Observable<BaseModel<Object>> updateSpaceVideoTop(@Query("ac") String ac, @Query("vid") String vid);

    /**
     * 举报
     *
     * @return
     */
    @GET("api.php")
    Observable<BaseModel<String>> reportComment(@QueryMap Map<String, Object> params);

    /**
     * 微信支付信息
     *
     * @param goodsid
     * @return
     */
    // 微信支付
    @GET("api.php?mod=pay&ac=wx_trade_pay")
    Call<BaseModel<WXOrderModel>> getWXOrder(@Query("goodsid") String goodsid);

    //微信支付同步
    @GET("api.php?mod=pay&ac=wx_sync")
    Call<BaseModel<Object>> wxSyncPayResult(@Query("prepayid") String prepayid, @Query("scene") String scene);

    //获取用户余额
    @GET("api.php?mod=pay&ac=balance")
    Observable<BaseModel<BalanceModel>> getBalance();

    /**
     * 获取商品列表
     *
     * @return
     */
    @GET("api.php?mod=pay&ac=goods_v2")
    Observable<BaseModel<GoodsModel>> getGoodsV2();

    /**
     * Older goods action next to getGoodsV2. Both parse into GoodsModel, so switching between them
     * changes the URL but not the result type.
     */
    @GET("api.php?mod=pay&ac=goods")
    Observable<BaseModel<GoodsModel>> getGoods();

    /**
     * Built from mVersion, giving api.php?mod=gcw_team&ac=myteam; it takes no team id, so the
     * server's reply depends on nothing in the URL beyond the action.
     */
    @GET(mVersion + "mod=gcw_team&ac=myteam")
    Observable<BaseModel<TeamInfo>> getMyTeam();

    /**
     * Both teamid and page are Strings, so the caller formats the page number itself. A null page
     * leaves the page pair out entirely rather than sending an empty value.
     */
    @GET(mVersion + "mod=gcw_team&ac=team_video_list")
    Observable<BaseModel<List<VideoModel>>> teamVideoList(@Query("teamid") String teamid , @Query("page") String page);

    /**
     * Adds a video to a team using only vid; there is no teamid parameter in this request.
     */
    @GET(mVersion + "mod=gcw_team&ac=team_add_video")
    Observable<BaseModel<Object>> teamAddVideo(@Query("vid") String vid);
    /**
     * Counterpart of teamAddVideo on team_del_video, likewise keyed only by vid.
     */
    @GET(mVersion + "mod=gcw_team&ac=team_del_video")
    Observable<BaseModel<Object>> teamDelVideo(@Query("vid") String vid);

    /**
     * Team sign-in keyed by teamid, with the result parsed into SignInModel.
     */
    @GET(mVersion + "mod=gcw_team&ac=sign_in")
    Observable<BaseModel<SignInModel>> signin(@Query("teamid") String teamid);

    /**
     * team_user_ids is a single String. Joining several member ids into it, and choosing the
     * separator, is left to the caller, since the signature takes no list.
     */
    @GET(mVersion + "mod=gcw_team&ac=batch_remove_member")
    Observable<BaseModel<Object>> batchRemoveMembers(@Query("teamid") String teamid,
                                                @Query("team_user_ids") String team_user_ids);

    /**
     * reguid names the member and teamid the team; both go in the query of a GET request.
     */
    @GET(mVersion + "mod=gcw_team&ac=remove_member")
    Observable<BaseModel<Object>> removeMember(@Query("teamid") String teamid, @Query("reguid") String reguid);

    /**
     * The team name and any team id must be put into the map by the caller. As with every QueryMap
     * here, a null value throws while the request is built.
     */
    @GET(mVersion + "mod=gcw_team&ac=save_name")
    Observable<BaseModel<Object>> saveTeamName(@QueryMap Map<String, Object> params);

    /**
     * Same map-driven shape as saveTeamName, but for the save_address action.
     */
    @GET(mVersion + "mod=gcw_team&ac=save_address")
    Observable<BaseModel<Object>> saveTeamAddress(@QueryMap Map<String, Object> params);

    /**
     * The Java parameters team_id and feed_id fill the query keys teamid and feedid. The
     * annotation strings, not the Java names, decide what the server receives.
     */
    @GET(mVersion + "mod=gcw_team&ac=delete_photo")
    Observable<BaseModel<Object>> deletePhoto(@Query("teamid") String team_id, @Query("feedid") String feed_id);



    //注销须知
    @GET("api.php?mod=user&ac=cancel_notice")
    Observable<BaseModel<RemoveAccountModel>> cancelNotice();

    /**
     * 注销账号
     *
     * @return
     */
    @GET("api.php?mod=user&ac=cancel")
    Observable<BaseModel<Object>> cancelAccount(@QueryMap Map<String, Object> params);


    //首次充值
    @GET("api.php?mod=live&ac=rbac_shouchong")
    Observable<BaseModel<LiveFirstRecharge>> firstRecharge();

    //首次充值直接赠送礼物
    @GET("api.php?mod=live&ac=send_package_gift")
    Observable<BaseModel<Object>> firstRechargeSendGift( @Query("suid") String suid,@Query("gid") String gid);

    //首次充值直接购买礼物
    @GET("api.php?mod=live&ac=buy_gift")
    Observable<BaseModel<Object>> firstRechargeBuyGift(@Query("gid") String gid);

    /**
     * 获取排行
     *
     * @param teamid
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=team_list")
    Observable<BaseModel<TeamRanking>> getTeamRanking(@Query("teamid") String teamid);

    /**
     * 解散团队
     *
     * @param teamid
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=dissolve_team")
    Observable<BaseModel<Object>> dissolveTeam(@Query("teamid") String teamid);

    @Multipart
    @POST(mVersion + "mod=gcw_team&ac=add_photo")
    Observable<BaseModel<TeamInfo>> addPhoto(@Query("teamid") String teamid, @Part List<MultipartBody.Part> photo);

    /**
     * 保存团队照片
     *
     * @param teamid
     * @param photo
     * @return
     */
    @Multipart
    @POST(mVersion + "mod=gcw_team&ac=save_photo")
    Observable<BaseModel<TeamInfo>> addTeamPhoto(@Query("teamid") String teamid, @Part List<MultipartBody.Part> photo);

    /**
     * 获取团队信息
     *
     * @param teamid
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=info")
    Observable<BaseModel<TeamInfo>> getTeamInfo(@Query("teamid") String teamid);

    /**
     * 加入团队
     *
     * @param teamid
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=team_join")
    Observable<BaseModel<Object>> teamJoin(@Query("teamid") String teamid);

    /**
     * 团队动态
     *
     * @param teamid
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=feed")
    Observable<BaseModel<List<TeamFeedModel>>> teamFeed(@Query("teamid") String teamid , @Query("endid") String endid, @Query("page") String page);

    /**
     * 团队成员列表
     *
     * @param teamid
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=team_user")
    Observable<BaseModel<List<TeamMember>>> getTeamMember(@Query("teamid") String teamid, @Query("page") String page);

    /**
     * 获取附近团队
     *
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=location")
    Observable<BaseModel<List<NearbyTeam>>> getNearbyTeam(@Query("page") int page);

    /**
     * 更新团队位置信息
     *
     * @return
     */
    @GET(mVersion + "mod=myteam&ac=update_location")
    Observable<BaseModel<String>> UpdateTeamLocation(@Query("teamid") String teamid);

    /**
     * 搜索附近团队
     *
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=search")
    Observable<BaseModel<List<NearbyTeam>>> getSearchNearbyTeam(@Query("page") int page, @Query("key") String key);

    /**
     * 处理团队消息
     */
    @GET(mVersion + "mod=gcw_team&ac=team_message")
    Observable<BaseModel<Object>> teamMessage(@Query("m_uid") String uid, @Query("teamid") String teamid, @Query("status") String status, @Query("m_id") String id);

    /**
     * 创建团队
     *
     * @return
     */
    @Multipart
    @POST(mVersion + "mod=gcw_team&ac=add_team")
    Observable<BaseModel<TeamInfo>> addTeam(@QueryMap Map<String, Object> params, @Part List<MultipartBody.Part> photo);

    /**
     * 获取团队分享信息
     *
     * @param teamid
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=get_weixin_share")
    Observable<BaseModel<TeamShareInfo>> getTeamShare(@Query("teamid") String teamid);

    /**
     * 查询用户是否已经加入团队
     *
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=check_team")
    Observable<BaseModel<Object>> checkInTeamOrNot();

    /**
     * 取消申请加入
     *
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=revoke_team_join")
    Observable<BaseModel<Object>> cancelApplyTeam();

    /**
     * 团队消息列表
     *
     * @return
     */
    @GET(mVersion + "mod=gcw_team&ac=team_message_list")
    Observable<BaseModel<List<TeamInfo>>> getTeamMessageList(@Query("page") int page, @Query("endid") String endid);

    /**
     * 直播礼物
     *
     * @param suid
     * @return
     */
    @GET("api.php?mod=live&ac=gift")
    Single<BaseModel<List<GiftModel>>> fetchGifts( @Query("suid") String suid);

    //礼物背包
    @GET("api.php?mod=live_bag&ac=gift_list")
    Single<BaseModel<GiftBagModel>> fetchGiftBags();

    /**
     * Gift inventory for the live room identified by suid, returned as an ArrayList of
     * GiftSendList.
     */
    @GET("api.php?mod=live&ac=gift_inventory")
    Observable<BaseModel<ArrayList<GiftSendList>>> queryGiftInventory(@Query("suid") String suid);

    /**
     * 获取APP端内推送消息
     *
     * @return
     */
    @GET("api.php?mod=push&ac=poll")
    Observable<BaseModel<AppInnerPushModel>> fetchPushPoll();

    /**
     * 获取消息页数量
     *
     * @param is_back
     * @return
     */
    @GET(mVersion + "mod=message&ac=count")
    Observable<BaseModel<Message>> getMessages(@Query("is_back") String is_back);

    /**
     * 点赞消息
     *
     * @param cid
     * @return
     */
    @GET(mVersion + "mod=message&ac=video_praise")
    Observable<BaseModel<Object>> likeVideo(@Query("cid") String cid);

    /**
     * 删除评论
     *
     * @param params
     * @return
     */
    @GET(mVersion + "mod=message&ac=video_comment_del")
    Observable<BaseModel<Object>> deleteComment(@QueryMap Map<String, Object> params);

    /**
     * 回复评论
     *
     * @param content
     * @param cid
     * @return
     */
    @GET(mVersion + "mod=message&ac=video_comment_reply")
    Observable<BaseModel<ReCommentModel>> replyComment(@Query("content") String content, @Query("cid") String cid);

    /**
     * 直播贴纸列表
     *
     * @param suid
     * @return
     */
    @GET("api.php?mod=live&ac=sticker_list")
    Observable<BaseModel<LiveStickersModel>> liveStickers(@Query("suid") String suid);

    /**
     * 使用贴纸
     *
     * @param suid
     * @param sticker_id
     * @return
     */
    @GET("api.php?mod=live&ac=sticker_use")
    Observable<BaseModel<Object>> liveStickerUse(@Query("suid") String suid, @Query("sticker_id") String sticker_id);

    /**
     * 取消使用贴纸
     *
     * @param suid
     * @return
     */
    @GET("api.php?mod=live&ac=sticker_cancel")
    Observable<BaseModel<Object>> liveStickerCancel(@Query("suid") String suid);

    /**
     * 运营-删除
     *
     * @param item_id
     * @return
     */
    @GET("api.php?mod=live&ac=goods_del")
    Observable<BaseModel<Object>> liveOptGoodsDel(@Query("item_id") String item_id);

    /**
     * 运营-置顶
     *
     * @param item_id
     * @param is_top
     * @return
     */
    @GET("api.php?mod=live&ac=goods_top")
    Observable<BaseModel<Object>> liveOptGoodsTop(@Query("item_id") String item_id, @Query("is_top") String is_top);

    //主播商品列表
    @GET("api.php?mod=live&ac=goods_list")
    Observable<BaseModel<List<LiveGoodModel>>> getGoodsListAnchor(@Query("page") int page, @Query("endid") String endid);

    //观众商品列表
    @GET("api.php?mod=live&ac=get_goods_list_v2")
    Observable<BaseModel<LiveGoodViewerModel>> getGoodsListViewer(@Query("suid") String suid, @Query("page") int page);

    //置顶商品
    @GET("api.php?mod=live&ac=get_top_goods")
    Observable<BaseModel<LiveGoodModel>> getTopGoods(@Query("suid") String suid);

    /**
     * Entrance data for the room identified by suid, parsed into HappigoResponse.
     */
    @GET("api.php?mod=live&ac=happigo_entrance")
    Observable<BaseModel<HappigoResponse>> getHappigoEntrance(@Query("suid") String suid);

    //直播优惠券列表
    @GET("api.php?mod=live&ac=coupon_list")
    Observable<BaseModel<LiveCouponModel>> getLiveCoupons(@Query("suid") String suid);

    //领取直播优惠券
    @GET("api.php?mod=live&ac=coupon_take")
    Observable<BaseModel<Object>> takeLiveCoupon(@Query("suid") String suid, @Query("coupon_id") String coupon_id);

    /**
     * The element type is the nested class GoodsModel.GoodsBean rather than a separate model.
     * limit is an int, so it is always sent, even when it is 0.
     */
    @GET("api.php?mod=live&ac=user_welfare_list")
    Observable<BaseModel<List<GoodsModel.GoodsBean>>> getCourseWelfare(@Query("limit") int limit);

    /**
     * Claims free gold through free_gold. getFreeGold and showFreeGold parse into the same
     * LiveFreeGold type but target different actions.
     */
    @GET("api.php?mod=live&ac=free_gold")
    Observable<BaseModel<LiveFreeGold>> getFreeGold();

    /**
     * Display-only counterpart of getFreeGold on free_gold_show; it takes no arguments.
     */
    @GET("api.php?mod=live&ac=free_gold_show")
    Observable<BaseModel<LiveFreeGold>> showFreeGold();

    /**
     * No-argument call_app_send_gold request whose payload is parsed into CallAppSendGold.
     */
    @GET("api.php?mod=live&ac=call_app_send_gold")
    Observable<BaseModel<CallAppSendGold>> callAppSendGold();


    /**
     * 回答习题
     *
     * @return
     */
    @GET(mVersion + "mod=video_exercise&ac=answer")
    Observable<BaseModel<AnswerReplyModel>> video_exercise_answer(@QueryMap Map<String, Object> params);


    /**
     * Unlike most map-based methods here, the map is typed Map<String, String>, so numeric values
     * must be turned into strings before they are put in.
     */
    @GET(mVersion + "mod=video_exercise&ac=add_comment")
    Observable<BaseModel<CommentModel>> video_exercise_add_comment(@QueryMap Map<String, String> params);

    /**
     * Same String-valued map as video_exercise_add_comment, sent to reply_comment and returning a
     * CommentModel.
     */
    @GET(mVersion + "mod=video_exercise&ac=reply_comment")
    Observable<BaseModel<CommentModel>> video_exercise_reply_comment(@QueryMap Map<String, String> params);

    /**
     * Delete action that takes the same String-valued map and returns an untyped payload.
     */
    @GET(mVersion + "mod=video_exercise&ac=del_comment")
    Observable<BaseModel<Object>> video_exercise_delete_comment(@QueryMap Map<String, String> params);

    /**
     * Praises one exercise comment by cid; unlike the add, reply and delete calls above, it takes
     * a single query value rather than a map.
     */
    @GET(mVersion + "mod=video_exercise&ac=comment_praise")
    Observable<BaseModel<Object>> video_exercise_praise_comment(@Query("cid") String cid);

    /**
     * Marks the answer aid as choiceness; answerUnChoiceness below sends the same key to the
     * reverse action.
     */
    @GET("api.php?mod=video_exercise&ac=choiceness")
    Observable<BaseModel<Object>> answerChoiceness(@Query("aid") String aid);

    /**
     * Reverse of answerChoiceness for the same aid key.
     */
    @GET("api.php?mod=video_exercise&ac=unchoiceness")
    Observable<BaseModel<Object>> answerUnChoiceness(@Query("aid") String aid);

    /**
     * Deletes an answer, keyed by aid.
     */
    @GET("api.php?mod=video_exercise&ac=answer_delete")
    Observable<BaseModel<Object>> answerDelete(@Query("aid") String aid);

    /**
     * Sends answer_good for an aid, with an untyped result.
     */
    @GET("api.php?mod=video_exercise&ac=answer_good")
    Observable<BaseModel<Object>> answerGood(@Query("aid") String aid);

    /**
     * Page-view report for an exercise, keyed by eid rather than aid.
     */
    @GET("api.php?mod=video_exercise&ac=exercise_pv")
    Observable<BaseModel<Object>> exercisePv(@Query("eid") String eid);


    /**
     * 礼物榜单
     *
     * @param suid
     * @return
     */
    @GET("api.php?mod=live&ac=queryGiftList")
    Observable<BaseModel<ArrayList<OnlineUser>>> queryGiftList(@Query("suid") String suid, @Query("page") int page);

    /**
     * 获取回答详情
     *
     * @param id
     * @return
     */
    @GET(mVersion + "mod=video_exercise&ac=answer_info")
    Observable<BaseModel<ExerciseAnswersModel>> answerInfo(@Query("aid") String id);

    /**
     * 获取回答评论列表
     *
     * @param id
     * @param page
     * @return
     */
    @GET(mVersion + "mod=video_exercise&ac=comment_list")
    Observable<BaseModel<ArrayList<CommentModel>>> getExerciseComments(@Query("aid") String id, @Query("page") String page);
    /**
     * 获取评论
     *
     * @param page
     * @param vid
     * @return
     */
    @GET(mVersion + "mod=message&ac=video_comment")
    Observable<BaseModel<ArrayList<CommentModel>>> getComments(@Query("page") String page, @Query("vid") String vid, @Query("endid") String endid, @Query("teach") String teach);

    /**
     * 评论回复
     *
     * @return
     */
    @GET(mVersion + "mod=message&ac=video_comment_reply")
    Observable<BaseModel<CommentModel>> replyVideoComment(@Query("content") String content, @Query("cid") String cid);

    /**
     * 话题评论点赞
     *
     * @return
     */
    @GET(mVersion + "mod=topic&ac=topic_praise")
    Observable<BaseModel<Object>> topicPraise(@Query("cid") String cid);

    /**
     * 举报
     *
     * @return
     */
    @GET(mVersion + "mod=report&ac=rep")
    Observable<BaseModel<Object>> sendReport(@QueryMap Map<String, Object> params);

    /**
     * 获取可@的关注用户
     *
     * @return
     */
    @GET(mVersion + "mod=message&ac=all_follow")
    Observable<BaseModel<ArrayList<Members>>> atFans(@QueryMap Map<String, Object> params);

    /**
     * 发布评论
     *
     * @return
     */
    @GET(mVersion + "mod=message&ac=video_comment_add")
    Observable<BaseModel<CommentModel>> sendComment(@Query("content") String content, @Query("vid") String id, @Query("reuid") String reuid);

    /**
     * 话题评论回复
     *
     * @return
     */
    @GET(mVersion + "mod=topic&ac=topic_comment_reply")
    Observable<BaseModel<CommentModel>> topicCommentReply(@Query("cid") String cid, @Query("content") String content);

    /**
     * 举报理由列表
     *
     * @return
     */
    @GET(mVersion + "mod=report&ac=reason_list")
    Observable<BaseModel<ArrayList<ReportModel>>> getReportList(@Query("type") int type);

    /**
     * 发布话题评论
     *
     * @return
     */
    @GET(mVersion + "mod=topic&ac=topic_comment_add")
    Observable<BaseModel<CommentModel>> topicCommentAdd(@Query("jid") String jid, @Query("content") String content);

    /**
     * 删除话题评论
     *
     * @return
     */
    @GET(mVersion + "mod=topic&ac=topic_comment_del")
    Observable<BaseModel<Object>> topicCommentDel(@Query("cid") String cid);

    /**
     * 话题评论列表
     *
     * @return
     */
    @GET(mVersion + "mod=topic&ac=topic_comment")
    Observable<BaseModel<ArrayList<CommentModel>>> topicComment(@Query("jid") String jid, @Query("page") int page, @Query("endid") String endid);

    //话题点赞
    @GET("api.php?mod=topic&ac=topic_good")
    Observable<BaseModel<GoodVideoModel>> topicGood(@Query("jid") String jid);

    //取消话题点赞
    @GET("api.php?mod=topic&ac=topic_cancel_good")
    Observable<BaseModel<GoodVideoModel>> topicCancelGood(@Query("jid") String jid);

    //删除我的话题
    @GET("api.php?mod=topic&ac=topic_my_del")
    Observable<BaseModel<Object>> delMyTopic(@Query("jid") String jid);

    /**
     * Has no page parameter, so every call requests the same list of joined top topics.
     */
    @GET("api.php?mod=topic&ac=topic_join_top")
    Observable<BaseModel<List<TopicListModel>>> getTopTopic();

    //话题详情
    @GET("api.php?mod=topic&ac=topic_info")
    Observable<BaseModel<TopicInfoModel>> getTopicInfo(@Query("tid") String tid, @Query("page") int page);


    /**
     * 上报经纬度
     *
     * @return
     */
    @GET(mVersion + "mod=user&ac=update_city_new")
    Observable<BaseModel<Object>> updateLBS(@QueryMap Map<String, Object> params);

    /**
     * 更新城市
     *
     * @return
     */
    @GET(mVersion + "mod=user&ac=update_city")
    Observable<BaseModel<Object>> updateLocation();

    /**
     * 附近的人
     *
     * @return
     */
    @GET(mVersion + "mod=user&ac=local_user")
    Call<BaseModel<List<NearbyPerson>>> getNearby(@Query("page") int page);

    /**
     * 直播用户列表
     *
     * @return
     */
    @GET("api.php?mod=video&ac=live")
    Call<BaseModel<List<LiveUserModel>>> getLiveUserList(@Query("endtime") int page);


    /**
     * 消息列表
     *
     * @return
     */
    @GET("api.php?mod=message&ac=message_list")
    Observable<BaseModel<ArrayList<MessageModel>>> getMessageList();


    /**
     * 小视频歌曲分类
     *
     * @return
     */
    @GET(mVersion + "mod=litevideo&ac=get_video_mp3_type")
    Call<BaseModel<List<TinySong>>> getTinyVideoMp3Type(@Query("stype") String type);

    /**
     * 同框小视频列表
     *
     * @return
     */
    @GET(mVersion + "mod=litevideo&ac=get_same_frame_lite_video")
    Observable<BaseModel<List<VideoModel>>> getSameFrameList(@Query("vid") String vid, @Query("type") String type, @Query("endid") String endid);

    /**
     * Returns a single VideoModel for vid, whereas getSameFrameList returns a list and pages with
     * endid.
     */
    @GET(mVersion + "mod=video&ac=same_frame_info")
    Observable<BaseModel<VideoModel>> getSameFrameById(@Query("vid") String vid);

    /**
     * 小视频歌曲列表
     *
     * @return
     */
    @GET(mVersion + "mod=litevideo&ac=sound_list")
    Call<BaseModel<List<TinyMp3ItemModel>>> getTinyVideoSong(@Query("page") int page);

    /**
     * 小视频歌曲搜索
     *
     * @return
     */
    @GET(mVersion + "mod=litevideo&ac=mp3_suggest")
    Call<BaseModel<List<TinyMp3ItemModel>>> getTinyVideoSearchSong(@Query("key") String key);

    /**
     * 小视频歌曲列表
     *
     * @return
     */
    @GET(mVersion + "mod=litevideo")
    Call<BaseModel<List<TinyMp3ItemModel>>> getTinyVideoSong(@Query("ac") String ac, @Query("page") int page, @Query("type") String type, @Query("stype") String stype);

    /**
     * 获取歌曲信息
     *
     * @return
     */
    @GET(mVersion + "mod=mp3&ac=get_mp3_info")
    Observable<BaseModel<Mp3Model>> getMp3InfoById(@Query("type") String type, @Query("mp3id") String mp3id);

    /**
     * 获取关注是否有新内容
     *
     * @return
     */
    @GET(mVersion + "mod=follow&ac=has_new")
    Call<BaseModel<HasNewFollowModel>> getHasNewFollow();

    /**
     * No-argument list of NewVideoUserModel entries from the follow module.
     */
    @GET("api.php?mod=follow&ac=follow_user_list")
    Observable<BaseModel<List<NewVideoUserModel>>> getNewVideoUsers();

    /**
     * page is an int and always sent; a null suid drops that key, leaving only page in the query.
     */
    @GET("api.php?mod=follow&ac=follow_user_video")
    Observable<BaseModel<List<VideoModel>>> getNewVideos(@Query("page") int page, @Query("suid") String suid);

    /**
     * Call variant returning RecommendFollowModel entries; like every Call here it must be cloned
     * before it is run again.
     */
    @GET("api.php?mod=follow&ac=random_list")
    Call<BaseModel<List<RecommendFollowModel>>> randomList(@Query("page") int page);

    /**
     * 小视频歌曲参与用户
     *
     * @param ac
     * @param mp3id
     * @param pid
     * @param page
     * @return
     */
    @GET(mVersion + "mod=litevideo")
    Call<BaseModel<UserBaseModel>> getMp3LitePeople(@Query("ac") String ac, @Query("mp3id") String mp3id, @Query("pid") String pid, @Query("page") int page);

    /**
     * 歌曲小视频列表
     *
     * @param ac
     * @param type
     * @param mp3id
     * @param pid
     * @param page
     * @return
     */
    @GET(mVersion + "mod=litevideo")
    Call<BaseModel<List<VideoModel>>> getMp3LiteVideo(@Query("ac") String ac, @Query("mp3id") String mp3id, @Query("pid") String pid, @Query("page") int page, @Query("type") String type, @Query("endid") String endid);

    /**
     * Overload of getMp3LiteVideo. This one fixes mod=video&ac=get_mp3_video, while the
     * six-parameter form targets mod=litevideo with a caller-chosen ac. Java picks between them by
     * argument count, so dropping the ac argument silently changes the endpoint.
     */
    @GET(mVersion + "mod=video&ac=get_mp3_video")
    Call<BaseModel<List<VideoModel>>> getMp3LiteVideo(@Query("mp3id") String mp3id, @Query("pid") String pid, @Query("page") int page, @Query("type") String type, @Query("endid") String endid);

    /**
     * People who used the song mp3id, parsed into UserBaseModel like getMp3LitePeople, but from
     * the video module.
     */
    @GET(mVersion + "mod=video&ac=get_mp3_people")
    Call<BaseModel<UserBaseModel>> getMp3People(@Query("mp3id") String mp3id);

    /**
     * The Java parameter active_id fills the query key pid.
     */
    @GET(mVersion + "mod=active&ac=message_active_info")
    Observable<BaseModel<DanceActiveTemplate>> getDanceActiveTemplate(@Query("pid") String active_id);

    /**
     * Call variant for activity info keyed by pid. getActive asks a different module with the key
     * activeid, and both return ActiveModel.
     */
    @GET("api.php?mod=active&ac=get_info")
    Call<BaseModel<ActiveModel>> getActiveInfo(@Query("pid") String pid);

    //赠礼
    @GET("api.php?mod=daren_stage&ac=send_gift")
    Observable<BaseModel<DaRenSendGiftModel>> sendDaRenGift(@Query("uid") String gift_id, @Query("ruid") String reward_uid);

    //礼物消息banner和气泡
    @GET("api.php?mod=daren_stage&ac=banner_bubble")
    Observable<BaseModel<DaRenGiftMsgModel>> getDaRenBannerAndBubble(@Query("timer") int timer, @Query("nobanner") int nobanner);

    //已关注达人列表
    @GET("api.php?mod=daren_stage&ac=my_follow_daren")
    Call<BaseModel<DaRenFollowedModel>> getFollowedDaRenList(@Query("uid") String uid, @Query("page") int page, @Query("text") String text);

    //已关注达人列表中搜索达人列表
    @GET("api.php?mod=daren_stage&ac=search_daren")
    Observable<BaseModel<List<DaRenSearchModel>>> getSearchedDaRen(@Query("page") int page, @Query("text") String key, @Query("is_follow") String is_follow);

    //获取策略参数
    @GET(mVersion + "mod=main&ac=strategy")
    Observable<BaseModel<ABParamModel>> getStrategy(@QueryMap Map<String, Object> params);

    //达人视频列表
    @GET("api.php?mod=darens&ac=xinglist")
    Observable<BaseModel<List<DaRenVideoModel>>> getDaRenVideoList(@Query("page") int page);

    //获取空间视频列表
    @GET("api.php?mod=video&ac=space_show_live")
    Call<BaseModel<List<VideoModel>>> getUserSpaceVideos(@Query("suid") int suid, @Query("endid") String endid, @Query("page") int page, @Query("key") String allow_cdn,
                                                         @Query("isteach") String isteach);

    //上传日志
    @Multipart
    @POST(mVersion2 + "?mod=file&ac=add")
    Observable<BaseModel<Object>> uploadLog(@Part List<MultipartBody.Part> photo);

    //获取用户喜欢的视频列表
    @GET("api.php?mod=video&ac=space_show_flower")
    Call<BaseModel<List<VideoModel>>> getUserLikeVideos(@Query("suid") int suid, @Query("endid") String endid);

    //推荐关注接口
    @GET("api.php?mod=follow&ac=recommend")
    Call<BaseModel<List<RecommendFollowModel>>> getRegiterAttentionRecommend();

    //个人空间推荐达人接口
    @POST("api.php?mod=follow&ac=recommend_follow")
    Call<BaseModel<List<RecommendFollowModel>>> getUserProfileRecommend(@Query("page") int page , @Query("suid") String id);

    //注册后的关注推荐
    @FormUrlEncoded
    @POST("api.php?mod=follow&ac=rand_list")
    Call<BaseModel<List<RecommendFollowModel>>> getAttentionRecommend(@Field("phones") String phones);

    //点赞视频
    @GET(mVersion + "mod=flower&ac=good")
    Call<BaseModel<GoodVideoModel>> getGood(@Query("vid") String vid, @Query("lite") String lite);

    //取消点赞视频
    @GET(mVersion + "mod=flower&ac=cancel_good")
    Call<BaseModel<GoodVideoModel>> getCancelGood(@Query("vid") String vid);

    //话题列表
    @GET(mVersion + "mod=topic&ac=topic_list")
    Observable<BaseModel<List<TopicListModel>>> getTopicList(@Query("page") int page, @Query("pagesize") int pageSize);

    //话题详情
    @GET(mVersion + "mod=topic&ac=topic_byid")
    Observable<BaseModel<TopicModel>> topicByid(@Query("jid") String jid);

    //道具列表
    @GET(mVersion + "mod=props&ac=query")
    Observable<BaseModel<FilterListModel>> getFilterList(@Query("category_id") String id, @Query("page") String page, @Query("page_size") int page_size,@Query("video_type") int video_type);

    //道具分类tab
    @GET(mVersion + "mod=props&ac=index")
    Observable<BaseModel<FilterListModel>> getFilterTabList(@Query("video_type") int video_type);

    //道具详情
    @GET(mVersion + "mod=props&ac=info")
    Observable<BaseModel<FilterModel>> getFilterInfoById(@Query("props_id") String id);

    //feed 悬浮
    @GET(mVersion + "mod=advert&ac=feed_float")
    Observable<BaseModel<AdDataInfo>> loadHomeFeedPop();

    //修改昵称签名年龄抬头
    @GET(mVersion + "mod=user&ac=mondify_userinfo")
    Observable<BaseModel<Object>> changeUserInfo(@QueryMap Map<String, String> params);

    //获取官方反馈
    @GET(mVersion + "mod=message&ac=txdfeed")
    Observable<BaseModel<ArrayList<Feedback>>> getFeedback(@Query("page") int page);

    //广场关注列表
    @GET(mVersion + "mod=topic&ac=topic_follow_list")
    Observable<BaseModel<SquareFollowModel>> getSquareFollow(@Query("page") int page, @Query("endid") String endid, @Query("p_source") String p_source);

    //广场热门列表
    @GET(mVersion + "mod=topic&ac=topic_hot_list")
    Observable<BaseModel<SquareHotModel>> getSquareHot(@Query("page") int page, @Query("endid") String endid, @Query("p_source") String p_source);

    //我添加的话题
    @GET(mVersion + "mod=topic&ac=topic_my_list")
    Observable<BaseModel<List<TopicModel>>> getMyTopicList(@Query("page") int page, @Query("p_source") String p_source);

    //话题投票
    @GET(mVersion + "mod=topic&ac=topic_vote")
    Observable<BaseModel<Object>> topicVote(@Query("tid") String tid, @Query("typeid") String typeid);

    //参与话题
    @POST(mVersion + "mod=topic&ac=topic_join_add")
    Observable<BaseModel<TopicModel>> postTopicItem(@Query("tid") String tid, @Query("description") String description);

    //参与话题（带图片）
    @Multipart
    @POST(mVersion + "mod=topic&ac=topic_join_add")
    Observable<BaseModel<TopicModel>> postTopicItem(@Query("tid") String tid, @Query("description") String description, @Part List<MultipartBody.Part> photo);

    //移出黑名单
    @GET(mVersion + "mod=user&ac=del_user_black")
    Observable<BaseModel<Object>> delBlackList(@Query("reuid") String reuid);

    /**
     * Call variant of add_user_black. addVideoCommentBlack below sends the same request as a
     * Single.
     */
    @GET(mVersion + "mod=user&ac=add_user_black")
    Call<BaseModel<Object>> addBlackList(@Query("reuid") String uid);

    //黑名单列表
    @GET(mVersion + "mod=user&ac=user_black_list")
    Observable<BaseModel<List<BlackList>>> getBlackList();

    /**
     * Single form of the add_user_black request; the parameter name uid1 does not matter, since
     * only the reuid key is sent.
     */
    @GET(mVersion + "mod=user&ac=add_user_black")
    Single<BaseModel<Object>> addVideoCommentBlack(@Query("reuid") String uid1);

    //退出理由
    @GET(mVersion + "mod=tab&ac=not_play_user")
    Observable<BaseModel<NotPlayUserModel>> getNotPlayUser();

    /**
     * Survey counterpart of getNotPlayUser, parsed into QuitSurveyModel.
     */
    @GET(mVersion + "mod=tab&ac=not_play_user_survey")
    Observable<BaseModel<QuitSurveyModel>> getQuitSurvey();

    //活动列表
    @GET(mVersion + "mod=message&ac=active_list")
    Call<BaseModel<List<ActiveModel>>> getActives(@Query("page") int page);

    //粉丝列表
    @GET(mVersion + "mod=message")
    Observable<BaseModel<List<UserModel>>> getFansList(@QueryMap Map<String, Object> params);

    //排行榜歌曲
    @GET(mVersion + "mod=top&ac=index")
    Observable<BaseModel<ArrayList<DanceSong>>> getDanceSong(@Query("page") String page, @Query("type") String type);

    //粉丝活动信息
    @GET(mVersion + "mod=clipboard&ac=fans_votecode_info")
    Observable<BaseModel<FansActivities>> getFansActivities(@Query("votecode") String votecode);

    //勋章认证文案
    @GET(mVersion + "mod=user&ac=medal_certification_text")
    Observable<BaseModel<UserMedalCertification>> getUserMedalCertificationText();

    //校验视频标签
    @GET(mVersion + "mod=video_label&ac=label_verify")
    Observable<BaseModel<Object>> verifyVideoLable(@Query("activity_name") String activity_name);

    //兴趣标签
    @GET(mVersion + "mod=tab&ac=new_interest_tags")
    Observable<BaseModel<InterestTag>> getInterestTags();

    /**
     * The int status fills is_interest_tag_new and is always present in the query.
     */
    @GET(mVersion + "mod=tab&ac=user_interest_tag")
    Observable<BaseModel<List<UserInterestsModel>>> getUserInterests(@Query("is_interest_tag_new") int status);

    /**
     * All tags go as one String under the key tags, so any list has to be joined by the caller
     * before sending.
     */
    @GET(mVersion + "mod=tab&ac=user_tag_report")
    Observable<BaseModel<Object>> reportUserInterests(@Query("tags") String tags);

    //实验配置
    @GET(mVersion + "mod=config&ac=main_test_config")
    Observable<BaseModel<ExperimentConfigModel>> getExperimentConfig();

    //金刚位
    @GET(mVersion + "mod=config&ac=jingangwei")
    Observable<BaseModel<List<JinGangModel>>> getJinGangList();

    //学练达人相关
    @GET(mVersion + "mod=darens&ac=info")
    Observable<BaseModel<ExpertInfoModel>> getDarensInfo();

    /**
     * Task data for the darens module, parsed into ExpertTaskModel.
     */
    @GET(mVersion + "mod=darens&ac=task")
    Observable<BaseModel<ExpertTaskModel>> getDarensTask();

    /**
     * Privilege list from the darens module, returned as ExpertPrivilegeModel entries.
     */
    @GET(mVersion + "mod=darens&ac=privilege")
    Observable<BaseModel<List<ExpertPrivilegeModel>>> getPrivilege();

    /**
     * Join action with no arguments and an untyped reply.
     */
    @GET(mVersion + "mod=darens&ac=join")
    Observable<BaseModel<Object>> joinDarens();

    /**
     * Upgrade action whose reply is parsed into ExpertUpgradeModel.
     */
    @GET(mVersion + "mod=darens&ac=upgrade")
    Observable<BaseModel<ExpertUpgradeModel>> upgradeDarens();

    /**
     * The Java parameter entry fills the query key day, and the result comes back as a Call.
     */
    @GET(mVersion + "mod=top&ac=isnew_diu_day")
    Call<BaseModel<Object>> fetch_Newbie(@Query("day") String entry);

    //获取视频下载权限
    @GET(mVersion + "mod=download&ac=get_video_permissions")
    Observable<BaseModel<VideoPermissionModel>> getVideoPermissions(@Query("vid") String vid);

    /**
     * Download attempt driven entirely by the map; the result is parsed into DownloadTips.
     */
    @GET(mVersion + "mod=download&ac=attempt")
    Observable<BaseModel<DownloadTips>> attemptDownload(@QueryMap Map<String, Object> params);

    /**
     * Suggestions related to vid, built on the full "api.php?mod=suggest..." literal rather than
     * mVersion; both forms yield the same URL shape.
     */
    @GET("api.php?mod=suggest&ac=download_suggest")
    Observable<BaseModel<ArrayList<VideoModel>>> downloadSuggest(@Query("vid") String vid);

    //设置默认空间背景
    @GET(mVersion + "mod=user&ac=update_space_pic")
    Observable<BaseModel<Object>> getDefaultBg(@Query("default") String defaultBg);

    /**
     * 新版分页
     *
     * @param mod
     * @param ac
     * @param page
     * @return
     */
    @GET(mVersion2)
    Call<BaseModel<List<VideoModel>>> getMoreFavList(@Query("mod") String mod, @Query("ac") String ac, @Query("page") int page, @Query("endid") String endid, @Query("endtime") int endtime, @Query("is_run_follow_data") int is_run_follow_data);

    /**
     * Overload of getMoreFavList that fixes mod=video in the path. The six-parameter form sends
     * mod itself plus is_run_follow_data against the bare mVersion2 path.
     */
    @GET(mVersion + "mod=video")
    Call<BaseModel<List<VideoModel>>> getMoreFavList(@Query("ac") String ac, @Query("page") int page, @Query("endid") String endid, @Query("endtime") int endtime);

    /**
     * Same video module as the getMoreFavList overload above, but parsed into one
     * TinyVideoResponse instead of a list.
     */
    @GET(mVersion + "mod=video")
    Call<BaseModel<TinyVideoResponse>> getRecommend(@Query("ac") String ac, @Query("page") int page, @Query("endid") String endid);

    /**
     * page and endtime are Strings here, so a null leaves them out, whereas the int versions in
     * getMoreFavList always send a value.
     */
    @GET("api.php?mod=video")
    Observable<BaseModel<List<VideoModel>>> loadHomeDanceMore(@Query("ac") String ac, @Query("page") String page,
                                                              @Query("endid") String endid, @Query("endtime") String endtime);

    /**
     * Built on mVersion2, which has no question mark, so Retrofit starts the query itself; mod,
     * ac, page, endid and cid all come from the caller.
     */
    @GET(mVersion2)
    Observable<BaseModel<TabDetailModel>> loadTabDetail(@Query("mod") String mod, @Query("ac") String ac,
                                                        @Query("page") String page, @Query("endid") String endid, @Query("cid") String cid);

    /**
     * The int entry and is_rank_ab are always sent, while refreshno and page are dropped when
     * null.
     */
    @GET(mVersion2)
    Observable<BaseModel<SuggestModel>> getSuggest(@Query("mod") String mod, @Query("ac") String ac, @Query("page") String page,
                                                   @Query("refreshno") String refreshno, @Query("entry") int entry, @Query("is_rank_ab") int is_rank_ab);

    /**
     * Returns the raw ResponseBody instead of a BaseModel, so no JSON conversion happens and the
     * caller reads and parses the body text itself.
     */
    @GET(mVersion2)
    Observable<ResponseBody> getSuggestInfo(@Query("mod") String mod, @Query("ac") String ac, @Query("page") String page,
                                            @Query("is_first_access") int is_first_access, @Query("refreshno") String refreshno, @Query("entry") int entry,
                                            @Query("p_tags") String p_tags, @Query("is_rank_ab") int is_rank_ab);

    /**
     * Call that fetches a RecommendBanner from the message module with no arguments.
     */
    @GET("api.php?mod=message&ac=txdbanner")
    Call<BaseModel<RecommendBanner>> getRecommendBanner();

    /**
     * Hot search list for the middle section, returned as SearchHotModel entries.
     */
    @GET("api.php?mod=search&ac=hot_middle")
    Observable<BaseModel<List<SearchHotModel>>> getHotList();

    /**
     * Search centre data for key, parsed into SearchMiddleModel.
     */
    @GET(mVersion + "mod=search&ac=search_centre")
    Observable<BaseModel<SearchMiddleModel>> searchCentre(@Query("key") String key);

    /**
     * No-argument fetch of reserved search words as an ArrayList of SearchResWord.
     */
    @GET(mVersion + "mod=search&ac=res_word")
    Observable<BaseModel<ArrayList<SearchResWord>>> getSearchResWord();

    /**
     * Paged user search on all_user; key is omitted if null, while page is always present.
     */
    @GET("api.php?mod=search&ac=all_user")
    Call<BaseModel<List<SearchUserMore>>> getSearchMoreUser(@Query("key") String key, @Query("page") int page);

    /**
     * Paged list of hot course videos, with page as an int.
     */
    @GET("api.php?mod=search&ac=hot_course")
    Observable<BaseModel<ArrayList<VideoModel>>> getHotTeachVideos(@Query("page") int page);

    //空间内搜索
    @GET("api.php?mod=search&ac=space_search")
    Observable<BaseModel<ArrayList<VideoModel>>> spaceSearch(@QueryMap Map<String, Object> params);

    /**
     * The Java parameter uid fills the suid key on recommend_follow and returns a Call of
     * SearchUserMore, while getUserProfileRecommend reaches the same module action by POST.
     */
    @GET(mVersion + "mod=follow&ac=recommend_follow")
    Call<BaseModel<List<SearchUserMore>>> getRecommendFollowUser(@Query("suid") String uid, @Query("page") int page);

    /**
     * 有赞初始化token
     *
     * @return
     */
    @GET("api.php?mod=youzan&ac=init_token")
    Observable<BaseModel<YouzanModel>> initYouzanToken();

    /**
     * 有赞登录
     *
     * @return
     */
    @GET("api.php?mod=youzan&ac=login")
    Observable<BaseModel<YouzanModel>> loginYouzanToken();

    /**
     * The Java parameters id and uid fill the query keys vtype and oid.
     */
    @GET("api.php?mod=video&ac=get_merge_data")
    Call<BaseModel<List<VideoModel>>> getVideoMergeData(@Query("vtype") String id, @Query("oid") String uid);

    /**
     * ac is chosen by the caller, with mp3id the only other key, on the litevideo module.
     */
    @GET("api.php?mod=litevideo")
    Call<BaseModel<Object>> getTinyVideoMp3Fav(@Query("ac") String ac, @Query("mp3id") String mp3id);


    /**
     * Fetches the flower task report switch as FlowerSwitchModel, with no arguments.
     */
    @GET(mVersion + "mod=flower&ac=task_report_switch")
    Observable<BaseModel<FlowerSwitchModel>> getFlowerSwitch();


    //获取歌单
    @GET("api.php?mod=video_upload&ac=mp3_list")
    Observable<BaseModel<ArrayList<SearchMp3>>> getDanceMp3List(@Query("key") String key);

    //开屏广告
    @GET("api.php?mod=display&ac=ad")
    Call<BaseModel<AdDataInfo>> getSplashAd(@Query("preload") String id);

    /**
     * HashMapReplaceNull is passed as the QueryMap. Retrofit accepts any Map implementation here,
     * and each entry becomes a query pair after mod=video_upload, including ac.
     */
    @GET("api.php?mod=video_upload")
    Observable<BaseModel<ArrayList<Mp3Rank>>> getMp3Ranks(@QueryMap HashMapReplaceNull<String, Object> params);

    /**
     * Same video_upload module and map type as getMp3Ranks; only the map contents and the
     * DanceEntryBanner result type differ.
     */
    @GET("api.php?mod=video_upload")
    Observable<BaseModel<ArrayList<DanceEntryBanner>>> getDanceEntryBanner(@QueryMap HashMapReplaceNull<String, Object> params);


    /**
     * All song ids travel in the single mp3list String, so any list has to be joined by the
     * caller.
     */
    @GET("api.php?mod=mp3&ac=getMp3Title")
    Observable<BaseModel<List<MP3Tip>>> getMp3listTips(@Query("mp3list") String mp3list);

    /**
     * The Java parameter uid fills pid, while page and type keep their own names.
     */
    @GET("api.php?mod=litevideo&ac=choice_theme")
    Call<BaseModel<List<VideoModel>>> getThemeLiteVideo(@Query("pid") String uid, @Query("page") int page, @Query("type") String type);

    /**
     * The Java parameter activeID fills the query key activeid on the video_upload module.
     */
    @GET("api.php?mod=video_upload&ac=get_active_info")
    Observable<BaseModel<ActiveModel>> getActive(@Query("activeid") String activeID);

    /**
     * Paged Call on video_header returning VideoHeaderModel entries.
     */
    @GET("api.php?mod=video_upload&ac=video_header")
    Call<BaseModel<List<VideoHeaderModel>>> getVideoHeaderList(@Query("page") int page);

    /**
     * Sends both mp3id and vid; a null for either removes that key from the URL.
     */
    @GET(mVersion + "mod=litevideo&ac=lite_mp3_info")
    Call<BaseModel<TinyMp3ItemModel>> lite_mp3_info(@Query("mp3id") String mp3id, @Query("vid") String vid);

    //根据视频获取歌曲信息
    @GET("api.php?mod=video_upload&ac=get_mp3_info")
    Observable<BaseModel<Mp3Rank>> getMp3InfoByVid(@Query("vid") String vid);

    //获取上传策略
    @GET("api.php?mod=video_upload&ac=policy")
    Call<BaseModel<PolicyModel>> getPolicy(@Query("type") String type, @Query("mp3id") String id, @QueryMap Map<String, Object> params);

    //新舞蹈列表
    @GET(mVersion + "mod=litevideo&ac=get_new_dance")
    Observable<BaseModel<List<VideoModel>>> newDanceList(@Query("page") int page, @Query("endid") String endid);

    /**
     * Paged novastage list from the darens module; page is an int and always sent.
     */
    @GET(mVersion + "mod=darens&ac=novastage")
    Observable<BaseModel<List<VideoModel>>> novastage(@Query("page") int page);

    //歌曲新榜
    @GET("api.php?mod=top&ac=music_new_rank")
    Observable<BaseModel<ArrayList<Mp3Rank>>> getNewMp3Ranks(@Query("page") String url);

    //获取专辑列表
    @GET("api.php?mod=specialtopic&ac=get_list")
    Call<BaseModel<List<SpecialModel>>> getSpecialList(@Query("page") int page);

    /**
     * Album info fully described by the map's entries, returned as SpecialModel.
     */
    @GET("api.php?mod=album&ac=video_ablum_info")
    Observable<BaseModel<SpecialModel>> videoAlbumInfo(@QueryMap Map<String, Object> params);

    /**
     * No-argument template list, returned as PhotoTemplateModel entries.
     */
    @GET("api.php?mod=album&ac=template_list")
    Observable<BaseModel<ArrayList<PhotoTemplateModel>>> getTemplateList();

    /**
     * No-argument is_user_fav check parsed into IsUserFavModel, the same type favGuideReport
     * returns.
     */
    @GET("api.php?mod=fav&ac=is_user_fav")
    Observable<BaseModel<IsUserFavModel>> isUserFav();

    /**
     * Page is a String here, unlike most paged calls, so a null page sends no page key at all.
     */
    @GET("api.php?mod=fav&ac=fav_album_lists")
    Observable<BaseModel<List<SpecialModel>>> favAlbumList(@Query("page") String page);

    /**
     * Adds the album id to favorites; favAlbumCancel reverses it with the same key.
     */
    @GET("api.php?mod=fav&ac=fav_album_add")
    Observable<BaseModel<Object>> favAlbumAdd(@Query("id") String id);

    /**
     * Removes the album id from favorites, with an untyped reply.
     */
    @GET("api.php?mod=fav&ac=fav_album_cancel")
    Observable<BaseModel<Object>> favAlbumCancel(@Query("id") String id);

    /**
     * No-argument tag list for the top module.
     */
    @GET("api.php?mod=top&ac=tag_list")
    Observable<BaseModel<ArrayList<TagList>>> getTagsList();

    /**
     * model is the only key sent to the rbac action, and the result is parsed into
     * PermissionModel.
     */
    @GET("api.php?mod=top&ac=rbac")
    Observable<BaseModel<PermissionModel>> getPermission(@Query("model") String model);

    /**
     * Same space_user request as getUserInfo below, parsed into Profileinfo; the two differ only
     * in the target type the converter fills.
     */
    @GET("api.php?mod=user&ac=space_user")
    Observable<BaseModel<Profileinfo>> getSpaceUserByUid(@Query("suid") String suid);

    /**
     * Identical URL to getSpaceUserByUid, but the same JSON is read into UserModel instead.
     */
    @GET("api.php?mod=user&ac=space_user")
    Observable<BaseModel<UserModel>> getUserInfo(@Query("suid") String suid);

    /**
     * suid is an int here, while most other calls pass it as a String, so it can never be omitted.
     */
    @GET("api.php?mod=user&ac=star_info")
    Observable<BaseModel<DaRenSpaceInfoModel>> getSpaceExportInfo(@Query("suid") int suid, @Query("page") int page);

    /**
     * smallvideo is the only query key, and the counts are parsed into MineNum.
     */
    @GET("api.php?mod=user&ac=mynums")
    Observable<BaseModel<MineNum>> getMineNums(@Query("smallvideo") String smallvideo);

    /**
     * Form-encoded POST in which msgs goes in the request body as a form field, not in the URL.
     * The reply is a raw ResponseBody, so nothing is converted into a model.
     */
    @FormUrlEncoded
    @POST("api.php?mod=user&ac=save_info")
    Call<ResponseBody> postInfo(@Field("msgs") String msgs);

    /**
     * Checks is_first_lite for the uid passed, returning a Call with an untyped payload.
     */
    @GET("api.php?mod=message&ac=is_first_lite")
    Call<BaseModel<Object>> isFirstLite(@Query("uid") String uid);

    //跳舞时长
    @GET(mVersion + "mod=dance&ac=get_fitness_time")
    Observable<BaseModel<VideoPlayTimeModel>> getVideoFitnessTime();

    //获取学习时长
    @GET(mVersion + "mod=dance&ac=learning_time")
    Observable<BaseModel<VideoPlayTimeModel>> getVideoPlayTime();

    //拉取跳舞时长
    @GET(mVersion + "mod=dance&ac=pull_fitness_time")
    Observable<BaseModel<VideoPlayTimeModel>> pullVideoFitnessTime(@Query("times") int times, @Query("title_group") String title_group);

    //跳舞时间上报
    @GET(mVersion + "mod=body_build&ac=user_transform")
    Observable<BaseModel<Object>> sendFitnessPlayTime(@Query("vid") String vid);

    //获取排行
    @GET(mVersion + "mod=body_build&ac=user_rank")
    Observable<BaseModel<VideoRankModel>> getVideoRank();

    //获取排行
    @GET(mVersion + "mod=body_build&ac=user_rank")
    Observable<BaseModel<VideoRankModel>> getVideoRank(@Query("vid") String vid);

    /**
     * No-argument tip for the rank display, parsed into VideoRankTipModel.
     */
    @GET(mVersion + "mod=body_build&ac=tip")
    Observable<BaseModel<VideoRankTipModel>> getVideoRankTip();

    //健身初始化信息
    @GET(mVersion + "mod=body_build&ac=init")
    Observable<BaseModel<VideoFitnessModel>> getStretch();

    /**
     * Adds vid to the chosen fitness videos; removeFitnessVideo takes both id and vid.
     */
    @GET("api.php?mod=body_build&ac=choose")
    Observable<BaseModel<Object>> chooseFitnessVideo(@Query("vid") String vid);

    /**
     * Needs both the record id and vid; either can be dropped from the URL if null.
     */
    @GET("api.php?mod=body_build&ac=remove")
    Observable<BaseModel<Object>> removeFitnessVideo(@Query("id") String id, @Query("vid") String vid);

    /**
     * No-argument guide data for new users of body_build.
     */
    @GET("api.php?mod=body_build&ac=show_guide")
    Observable<BaseModel<FitNewUserGuide>> getFitNewUserGuide();

    /**
     * Recommended fitness videos related to vid, returned as a list of VideoModel.
     */
    @GET("api.php?mod=body_build&ac=rec_video_list")
    Observable<BaseModel<List<VideoModel>>> getFitRecommendVideoList(@Query("vid") String vid);

    /**
     * learn_time is an int and always sent, so 0 is a value the server receives, not a missing
     * key.
     */
    @GET("api.php?mod=body_build&ac=share_value")
    Observable<BaseModel<FitShareModel>> getFitShare(@Query("learn_time") int learn_time, @Query("title_group") String title_group);

    /**
     * No-argument tab icon data parsed into FitTabModel.
     */
    @GET("api.php?mod=body_build&ac=tab_icon")
    Observable<BaseModel<FitTabModel>> getFitTabInfo();

    /**
     * Share content for vid, parsed into FitVideoShareModel.
     */
    @GET("api.php?mod=body_build&ac=share_wechat")
    Observable<BaseModel<FitVideoShareModel>> getFitVideoShare(@Query("vid") String vid);

    /**
     * position is an int and selects which ad placement is asked for.
     */
    @GET("api.php?mod=body_build&ac=advert")
    Observable<BaseModel<FitAdDataInfo>> getFitnessAd(@Query("position") int position);

    /**
     * No-argument list of FitCategoryModel entries.
     */
    @GET("api.php?mod=body_build&ac=top_label")
    Observable<BaseModel<List<FitCategoryModel>>> getFitnessCategory();

    /**
     * Both page and list_type are ints, so every request carries both keys.
     */
    @GET("api.php?mod=body_build&ac=choose_list")
    Observable<BaseModel<List<VideoModel>>> getFitnessList(@Query("page") int page, @Query("list_type") int list_type);

    /**
     * No-argument plan fetch parsed into FitPlanModel.
     */
    @GET("api.php?mod=body_build&ac=fitness_plan")
    Observable<BaseModel<FitPlanModel>> getFitnessPlan();

    /**
     * Named as a getter but typed Object, so the result has no model and callers read it untyped.
     */
    @GET("api.php?mod=body_build&ac=panel_control")
    Observable<BaseModel<Object>> getFitnessType(@Query("channel") String channel, @Query("show_type") String show_type);

    /**
     * Paged game score list parsed into FitRecordModel.
     */
    @GET("api.php?mod=body_build&ac=game_score_list")
    Observable<BaseModel<FitRecordModel>> getGameRecordList(@Query("page") int page);

    /**
     * Paged list of the user's selected fitness videos parsed into SelectedFitnessModel.
     */
    @GET("api.php?mod=body_build&ac=user_video_list")
    Observable<BaseModel<SelectedFitnessModel>> getSelectedFitnessList(@Query("page") int page);

    //播放时长上报
    @GET("api.php?mod=body_build&ac=play_len")
    Observable<BaseModel<Object>> postPlayLen(@Query("vid") String vid, @Query("times") int times);

    //获取我点赞的视频
    @GET("api.php?mod=learn_practice&ac=my_like")
    Observable<BaseModel<List<VideoModel>>> getMyLikeVideo(@QueryMap Map<String, Object> params);

    //获取我的空间视频
    @GET("api.php?mod=learn_practice&ac=my_space")
    Observable<BaseModel<List<VideoModel>>> getMySpaceVideo(@QueryMap Map<String, Object> params);

    //学练视频-学习数据上报
    @GET("api.php?mod=learn_practice&ac=learn")
    Observable<BaseModel<Object>> reportLearnVideo(@QueryMap Map<String, Object> params);

    /**
     * Learning data for one vid parsed into LearnVideoModel; getPracticeVideo below returns the
     * same type for practice.
     */
    @GET("api.php?mod=learn_practice&ac=learn_video")
    Observable<BaseModel<LearnVideoModel>> getLearnVideo(@Query("vid") String vid);

    /**
     * No-argument learn_diu report with an untyped reply.
     */
    @GET("api.php?mod=learn_practice&ac=learn_diu")
    Observable<BaseModel<Object>> loginLearnDiu();

    /**
     * Learning history paged by an int page and keyed by vid.
     */
    @GET("api.php?mod=learn_practice&ac=learn_history")
    Observable<BaseModel<List<VideoModel>>> getLearnVideoSuggest(@Query("vid") String vid, @Query("page") int page);

    //学练视频-练习数据上报
    @GET("api.php?mod=learn_practice&ac=practice")
    Observable<BaseModel<Object>> reportPracticeVideo(@QueryMap Map<String, Object> params);

    /**
     * Practice counterpart of loginLearnDiu.
     */
    @GET("api.php?mod=learn_practice&ac=practice_diu")
    Observable<BaseModel<Object>> loginPracticeDiu();

    /**
     * Practice counterpart of getLearnVideo, with the same LearnVideoModel result type.
     */
    @GET("api.php?mod=learn_practice&ac=practice_video")
    Observable<BaseModel<LearnVideoModel>> getPracticeVideo(@Query("vid") String vid);

    /**
     * Practice counterpart of getLearnVideoSuggest, with identical keys.
     */
    @GET("api.php?mod=learn_practice&ac=practice_history")
    Observable<BaseModel<List<VideoModel>>> getPracticeVideoSuggest(@Query("vid") String vid, @Query("page") int page);


    //获取活动歌曲
    @GET("api.php?mod=video_upload")
    Observable<BaseModel<ActivityMp3>> getActivityMp3(@QueryMap HashMapReplaceNull<String, Object> params);

    /**
     * Ad entry for a small-video context keyed by vid, parsed straight into VideoModel.
     */
    @GET("api.php?mod=video&ac=small_video_advert")
    Observable<BaseModel<VideoModel>> getTinyDanceAd(@Query("vid") String vid);

    /**
     * No-argument flower video ad parsed into RewardVideoResponse, the same type as
     * getRewardVideoAd.
     */
    @GET("api.php?mod=flower&ac=video_advert")
    Observable<BaseModel<RewardVideoResponse>> getFlowerVideoAd();

    /**
     * scene selects the reward ad context; completeShowAd(scene) reports completion on the same
     * advert module.
     */
    @GET("api.php?mod=advert&ac=ad_video_task")
    Observable<BaseModel<RewardVideoResponse>> getRewardVideoAd(@Query("scene") String scene);

    /**
     * The no-argument completeShowAd targets the flower module, while the one-argument overload
     * below targets advert; Java picks the endpoint by argument count.
     */
    @GET("api.php?mod=flower&ac=complete_show_ad")
    Observable<BaseModel<Object>> completeShowAd();

    /**
     * Completion report for the scene passed to getRewardVideoAd.
     */
    @GET("api.php?mod=advert&ac=ad_video_task_complete")
    Observable<BaseModel<Object>> completeShowAd(@Query("scene") String scene);

    /**
     * No-argument list of AdExtraService entries.
     */
    @GET("api.php?mod=advert&ac=ad_increment")
    Observable<BaseModel<ArrayList<AdExtraService>>> getExtraServiceList();

    /**
     * Small video details by vid; getVideoModel, getVideoInfo and getVideoInfoByVid below return
     * the same VideoModel type from different actions.
     */
    @GET("api.php?mod=video&ac=small_video_info")
    Observable<BaseModel<VideoModel>> getTinyVideoModel(@Query("vid") String vid);

    /**
     * Big video counterpart of getTinyVideoModel.
     */
    @GET("api.php?mod=video&ac=big_video_info")
    Observable<BaseModel<VideoModel>> getVideoModel(@Query("vid") String vid);

    /**
     * video_info variant keyed by vid.
     */
    @GET("api.php?mod=video&ac=video_info")
    Observable<BaseModel<VideoModel>> getVideoInfo(@Query("vid") String vid);

    /**
     * byid variant keyed by vid.
     */
    @GET("api.php?mod=video&ac=byid")
    Observable<BaseModel<VideoModel>> getVideoInfoByVid(@Query("vid") String vid);

    /**
     * No-argument demo video fetch returning one VideoModel.
     */
    @GET("api.php?mod=video&ac=demo_video")
    Observable<BaseModel<VideoModel>> getImmerseGuideVideo();

    /**
     * Deletion parameters come entirely from the map.
     */
    @GET("api.php?mod=video&ac=delete")
    Observable<BaseModel<Object>> deleteVideo(@QueryMap Map<String, Object> params);

    /**
     * Paged gcw_choice list; page is an int and always sent.
     */
    @GET("api.php?mod=video&ac=gcw_choice")
    Observable<BaseModel<List<VideoModel>>> gcwChoice(@Query("page") int page);

    /**
     * Share click report driven entirely by the map.
     */
    @GET("api.php?mod=video&ac=click_share")
    Observable<BaseModel<Object>> videoClickShare(@QueryMap Map<String, Object> params);

    //播放地址列表
    @GET("api.php?mod=video&ac=mp4")
    Observable<BaseModel<ArrayList<PlayUrl>>> getPlayUrlList(@Query("vid") String vid);

    //清晰度播放地址
    @GET("api.php?mod=video&ac=mp4_hd")
    Observable<BaseModel<DefinitionModel>> getNewPlayUrlList(@Query("vid") String vid);

    //前贴片广告
    @GET("api.php?mod=patch&ac=front")
    Observable<BaseModel<AdFrontPatchGroup>> getPlayFrontAd(@Query("vid") String vid, @Query("is_immerse") int is_immerse,
                                                            @Query("is_download") int is_download);

    //后贴片广告
    @GET("api.php?mod=patch&ac=after")
    Observable<BaseModel<AdFrontPatchGroup>> getPlayAfterAd(@Query("vid") String vid, @Query("is_immerse") int is_immerse,
                                                            @Query("is_download") int is_download);

    /**
     * Hang ad for vid in the same AdFrontPatchGroup shape as the front and after ads, but without
     * the is_immerse and is_download flags.
     */
    @GET("api.php?mod=patch&ac=play_banner_ad")
    Observable<BaseModel<AdFrontPatchGroup>> getPlayHangAd(@Query("vid") String vid);

    //播放结束广告
    @GET("api.php?mod=patch&ac=ad")
    Observable<BaseModel<VideoModel>> getPlayendAdInfo(@Query("vid") String vid, @Query("is_immerse") int is_immerse,
                                                       @Query("is_download") int is_download);

    /**
     * is_ad_single is a String, so it can be left out by passing null, while page is always sent.
     */
    @GET("api.php?mod=suggest&ac=big_video_recommend")
    Observable<BaseModel<List<VideoModel>>> getBigVideoRecommend(@Query("vid") String vid, @Query("page") int page,
                                                                 @Query("is_ad_single") String is_ad_single);

    /**
     * is_ug is an int and always present, beside vid and page.
     */
    @GET("api.php?mod=suggest&ac=big_main_video_suggest")
    Observable<BaseModel<List<VideoModel>>> getBigVideoSuggest(@Query("vid") String vid, @Query("page") int page,
                                                               @Query("is_ug") int is_ug);

    /**
     * Small video recommendations keyed by vid and an int page.
     */
    @GET("api.php?mod=suggest&ac=small_video_recommend")
    Observable<BaseModel<List<VideoModel>>> getSmallVideoRecommend(@Query("vid") String vid, @Query("page") int page);

    /**
     * Dance suggestions for vid; is_rank_ab is always sent.
     */
    @GET("api.php?mod=suggest&ac=show_dance")
    Observable<BaseModel<List<VideoModel>>> getDanceSuggestVideo(@Query("vid") String vid, @Query("is_rank_ab") int is_rank_ab);

    /**
     * is_immersion is a String and page an int, with the result parsed into SuggestModel like
     * getSuggest.
     */
    @GET("api.php?mod=suggest&ac=get_info")
    Observable<BaseModel<SuggestModel>> getImmersionVideoSuggest(@Query("is_immersion") String is_immersion, @Query("page") int page);

    /**
     * WeChat share data for one vid, returned as WXShareModel, which getLiveShare also uses.
     */
    @GET("api.php?mod=video&ac=get_weixin_share")
    Observable<BaseModel<WXShareModel>> getWeixinShare(@Query("vid") String vid);

    /**
     * The Java parameter vid fills the query key suid.
     */
    @GET("api.php?mod=user&ac=space_click_share")
    Observable<BaseModel<SpaceShareInfoModel>> getSpaceShareInfo(@Query("suid") String vid);

    /**
     * No-argument red_count fetch returned untyped.
     */
    @GET("api.php?mod=message&ac=red_count")
    Observable<BaseModel<Object>> getTinyVideoMessages();

    /**
     * Live share data keyed by suid and type, in the same WXShareModel shape as video shares.
     */
    @GET("api.php?mod=live&ac=live_share")
    Observable<BaseModel<WXShareModel>> getLiveShare(@Query("suid") String suid, @Query("type") String type);

    /**
     * pc_uid and vid are Strings that can be omitted, while is_rank_ab is always sent.
     */
    @GET("api.php?mod=video&ac=techinfo_new")
    Observable<BaseModel<TeachInfoModel>> getTeachInfo(@Query("vid") String vid, @Query("pc_uid") String pc_uid,@Query("is_rank_ab") int is_rank_ab);

    /**
     * All ad type keys go as one String under keys.
     */
    @GET("api.php?mod=ad_type&ac=find")
    Observable<BaseModel<AdTypeModel>> getAdType(@Query("keys") String keys);

    /**
     * Same advert&ac=ad request as getAppAd below, read into VideoModel; the two differ only in
     * the target type.
     */
    @GET("api.php?mod=advert&ac=ad")
    Observable<BaseModel<VideoModel>> getTDGalleryAd(@Query("position_id") String position_id);

    /**
     * Same URL shape as getTDGalleryAd, with the JSON parsed into AppAdModel instead.
     */
    @GET("api.php?mod=advert&ac=ad")
    Observable<BaseModel<AppAdModel>> getAppAd(@Query("position_id") String position_id);

    /**
     * The Java parameter tabType fills the query key tab_type, and both ints are always sent.
     */
    @GET("api.php?mod=body_build&ac=video_list")
    Observable<BaseModel<FdVideoModel>> getFitVideoList(@Query("page") int page,@Query("tab_type") int tabType);

    /**
     * Paged homestudy list parsed into HomeStudyListModel.
     */
    @GET("api.php?mod=homestudy&ac=list")
    Observable<BaseModel<HomeStudyListModel>> homeStudyList(@Query("page") int page);

    /**
     * The Java parameter suid fills the query key vid.
     */
    @GET("api.php?mod=fav&ac=fav_guide_report")
    Observable<BaseModel<IsUserFavModel>> favGuideReport(@Query("vid") String suid);

    /**
     * Paged favorite videos for suid, returned as VideoModel entries.
     */
    @GET("api.php?mod=fav&ac=lists")
    Observable<BaseModel<ArrayList<VideoModel>>> getFavVideos(@Query("suid") String suid, @Query("page") int page);

    /**
     * Adds vid to favorites; unCollectList sends the same key to cancel.
     */
    @GET("api.php?mod=fav&ac=add")
    Observable<BaseModel<Object>> toCollectList(@Query("vid") String vid);

    /**
     * Removes vid from favorites.
     */
    @GET("api.php?mod=fav&ac=cancel")
    Observable<BaseModel<Object>> unCollectList(@Query("vid") String vid);

    /**
     * Same main&ac=update action as getReleaseInfo below, adding an upgrade key; both parse into
     * ReleaseInfo.
     */
    @GET("api.php?mod=main&ac=update")
    Observable<BaseModel<ReleaseInfo>> getUpgrade(@Query("type") String type, @Query("upgrade") String upgrade);

    /**
     * Sends only type to the update action.
     */
    @GET("api.php?mod=main&ac=update")
    Observable<BaseModel<ReleaseInfo>> getReleaseInfo(@Query("type") String type);

    /**
     * The Java parameter description fills the query key text.
     */
    @GET("api.php?mod=video_exercise&ac=add")
    Observable<BaseModel<ExerciseModel>> videoExerciseAdd(@Query("vid") String vid, @Query("text") String description);

    /**
     * Deletion returns an ExerciseAnswersList, the same type as the answer list call.
     */
    @GET("api.php?mod=video_exercise&ac=delete")
    Observable<BaseModel<ExerciseAnswersList>> videoExerciseDelete(@Query("eid") String eid);

    /**
     * Update action that sends text from description and returns ExerciseAnswersList.
     */
    @GET("api.php?mod=video_exercise&ac=up")
    Observable<BaseModel<ExerciseAnswersList>> videoExerciseUp(@Query("eid") String eid, @Query("text") String description);

    /**
     * Answer list parameters come entirely from the map.
     */
    @GET("api.php?mod=video_exercise&ac=answer_list")
    Observable<BaseModel<ExerciseAnswersList>> videoExerciseAnswers(@QueryMap Map<String, Object> params);

    /**
     * Single issued on subscription, with one VideoRewardConfig or an error.
     */
    @GET("api.php?mod=video_reward&ac=config")
    Single<BaseModel<VideoRewardConfig>> videoRewardConfig(@Query("vid") String vid);

    /**
     * Gift list for a video reward, in the same GiftModel element type as fetchGifts for live
     * rooms.
     */
    @GET("api.php?mod=video_reward&ac=gift")
    Single<BaseModel<List<GiftModel>>> fetchVideoRewardGifts(@Query("vid") String vid);

    /**
     * Sends the gift gid for the video vid and parses the result as VideoRewardGift.
     */
    @GET("api.php?mod=video_reward&ac=gift_send")
    Single<BaseModel<VideoRewardGift>> sendVideoGift(@Query("vid") String vid, @Query("gid") String gid);

    @FormUrlEncoded
    @POST("api.php?mod=video_reward&ac=gift_rank_list")
    Single<BaseModel<List<VideoRewardRank>>> getGiftRankList(@Field("vid") String vid,
                                                        @Field("page") int page,
                                                        @Field("page_size") int page_size,
                                                        @Field("endid") String endid,
                                                        @Field("uids") String uids);

    /**
     * Paged reward history sent as a GET query, unlike getGiftRankList, which posts its paging
     * values as form fields.
     */
    @GET("api.php?mod=video_reward&ac=history_list")
    Single<BaseModel<List<VideoRewardHistory>>> fetchRewardHistory(@Query("vid") String vid,
                                                              @Query("page") int page,
                                                              @Query("page_size") int page_size);

    //我的tab悬浮球
    @GET(mVersion + "mod=main&ac=mytab_ball")
    Observable<BaseModel<RecommendBall>> getTabBall();

    //跳舞领取鲜花
    @GET(mVersion + "mod=dance&ac=get_flower")
    Observable<BaseModel<Object>> getFlowerWithPlayTime();

    //送花配置
    @GET("api.php?mod=flower&ac=send_config")
    Observable<BaseModel<SendFlowerConfig>> getSendFlowerConfig(@Query("vid") String vid, @Query("ruid") String ruid);

    //给用户送花
    @GET("api.php?mod=flower&ac=user_send")
    Observable<BaseModel<VideoFlowerRankModel>> sendFlower2User(@Query("ruid") String ruid, @Query("num") String num);

    //给视频送花
    @GET("api.php?mod=flower&ac=new_send")
    Observable<BaseModel<VideoFlowerRankModel>> sendFlower2Video(@Query("vid") String vid, @Query("num") String num);

    /**
     * rank_type is a String that can be omitted, beside ruid and an int page that is always sent.
     */
    @GET("api.php?mod=flower&ac=list_by_uid")
    Observable<BaseModel<List<FlowerRankModel>>> sendFlowerListByUid(@Query("ruid") String ruid, @Query("page") int page,
                                                                    @Query("rank_type") String rank_type);

    /**
     * Video counterpart of sendFlowerListByUid, without rank_type.
     */
    @GET("api.php?mod=flower&ac=list_by_vid")
    Observable<BaseModel<List<FlowerRankModel>>> sendFlowerListByVid(@Query("vid") String vid, @Query("page") int page);

    /**
     * The caller's own rank for the user ruid, parsed into MyFlowerRankModel.
     */
    @GET("api.php?mod=flower&ac=my_send_by_uid")
    Observable<BaseModel<MyFlowerRankModel>> sendFlowerMyRankByUid(@Query("ruid") String ruid);

    /**
     * Video counterpart of sendFlowerMyRankByUid.
     */
    @GET("api.php?mod=flower&ac=my_send_by_vid")
    Observable<BaseModel<MyFlowerRankModel>> sendFlowerMyRankByVid(@Query("vid") String vid);

    /**
     * No-argument week_send feedback report.
     */
    @GET("api.php?mod=flower&ac=week_send")
    Observable<BaseModel<Object>> sendFlowerWeekFeedback();

    /**
     * order_data is sent as one String query value.
     */
    @GET("api.php?mod=flower&ac=tencent_submit_task")
    Observable<BaseModel<Object>> scoreDownloadFlower(@Query("order_data") String order_data);

    /**
     * No-argument submission whose reply is parsed into FitFlowerModel.
     */
    @GET("api.php?mod=flower&ac=submit_fitness_task")
    Observable<BaseModel<FitFlowerModel>> submitFitTask();

    /**
     * Submission keyed by suid, parsed into LiveRewardFlower.
     */
    @GET("api.php?mod=flower&ac=submit_tolive_task")
    Observable<BaseModel<LiveRewardFlower>> submitToliveTask(@Query("suid") String suid);

    //问卷调查
    @GET("api.php?mod=survey&ac=get")
    Observable<BaseModel<SurveyModel>> getSurvey(@Query("position") int position);

    /**
     * Both survey_use_id and status are ints, so both keys are always sent.
     */
    @GET("api.php?mod=survey&ac=change")
    Observable<BaseModel<Object>> optionSurvey(@Query("survey_use_id") int survey_use_id, @Query("status") int status);

    /**
     * Segments for vid, returned as a list of VideoSectionModel.
     */
    @GET("api.php?mod=video_label&ac=segment")
    Observable<BaseModel<List<VideoSectionModel>>> getVideoSection(@Query("vid") String vid);

    /**
     * The reply type is the nested AdMoneyListResponse.AdMoneyConfig, while
     * getSmallVideoRecommendAd below returns the enclosing AdMoneyListResponse.
     */
    @GET("api.php?mod=ad_task&ac=advideo")
    Observable<BaseModel<AdMoneyListResponse.AdMoneyConfig>> rewardSmallVideoRecommendAd(@Query("ticket") String ticket, @Query("vid") String vid);

    /**
     * scene is the only key; a null scene leaves the query with only mod and ac.
     */
    @GET("api.php?mod=ad_task&ac=small_video")
    Observable<BaseModel<AdMoneyListResponse>> getSmallVideoRecommendAd(@Query("scene") String scene);

    /**
     * Completion notice for scene, with an untyped reply.
     */
    @GET("api.php?mod=ad_task&ac=notify_complete")
    Observable<BaseModel<Object>> rewardDetailAd(@Query("scene") String scene);

}
