/*
 * Wraps the app's server API calls in one lazily created, process-wide instance built on
 * RpcClient. Most public methods pair with a private request method that builds "mod"/"ac"
 * name-value pairs and sends them through the inherited get(). The public method then reads the
 * JSON "code", treats "0" as success and parses the body into a model. Otherwise it returns an
 * empty model or null, and any exception is rewrapped as RpcException. loadStartConfig also
 * spreads the startup response across AppPrefs, the saved account, the EventBus, the screen-fit
 * and scheme components and SdkConfig.difficultyLabels. The build*Form methods create multipart
 * entities that all use one fixed boundary, and alipaySync sends one of them with uploadMultipart.
 */
package com.bokecc.basic.rpc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.ads.manager2.AdKeywordsFilter;
import com.bokecc.dance.app.AppComponents;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.ActivcateModel;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.UploadVideoConditionModel;
import com.bokecc.dance.models.event.EventSearchHotKeyword;
import com.bokecc.dance.sdk.SdkConfig;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.Account;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request here goes through get() or uploadMultipart() inherited from RpcClient, and the
 * context field it fills is also inherited from that class.
 */
public class RpcHelper extends RpcClient {

    /**
     * Shared instance; it stays null until the first getInstance call creates it, and nothing here
     * ever clears it.
     */
    private static RpcHelper instance;

    /**
     * Only the Context given on the very first call is used; later calls ignore their argument and
     * return the same instance.
     */
    public static RpcHelper getInstance(Context context) {
        if (RpcHelper.instance == null) {
            // Keeps the application context rather than the caller's, so the long-lived singleton
            // does not hold an Activity or other short-lived context in memory.
            RpcHelper.instance = new RpcHelper(context.getApplicationContext());
        }
        return RpcHelper.instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private RpcHelper(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns the parsed Account only when the server code is "0"; any other code, including a
     * missing one (optString gives ""), yields null. A null type fails inside requestLogin, and
     * every failure, ApiException included, reaches the caller as RpcException because the catch
     * takes all exceptions.
     */
    public Account login(String type, String ac, String openId, String mobile,
            String pwd, String avatar, String nation_code, String unionId) throws ApiException, RpcException {
        try {
            // The response is parsed twice, once for "code" and once for "datas"; only the "datas"
            // string is handed to Account.fromJson.
            String result = requestLogin(type, ac, openId, mobile, pwd, avatar, nation_code, unionId);
            String code = new JSONObject(result).optString("code");
            String datas = new JSONObject(result).optString("datas");
            Account mAccount = null;
            if (code != null && code.equals("0")) {
                mAccount = Account.fromJson(datas);
            }
            return mAccount;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * Builds the login query. openid, pwd, avatar, unionid and zone are added only when non-empty,
     * so the server never sees empty values for them; mod, type and ac are always sent.
     */
    private String requestLogin(String type, String ac, String openId,
            String mobile, String pwd, String avatar, String nation_code, String unionId) throws ApiException,
            RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "user"));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("ac", ac));
        if (!TextUtils.isEmpty(openId)) {
            params.add(new BasicNameValuePair("openid", openId));
        }
        // The same mobile argument goes under a different key by login type. For example, type "3"
        // with "138..." sends mobile=138..., while any other type sends name=138... A null type
        // throws NullPointerException here.
        if (type.equals("3")) {
            params.add(new BasicNameValuePair("mobile", mobile));
        } else {
            params.add(new BasicNameValuePair("name", mobile));
        }
        if (!TextUtils.isEmpty(pwd)) {
            params.add(new BasicNameValuePair("pwd", pwd));
        }
        if(!TextUtils.isEmpty(avatar)){
        	params.add(new BasicNameValuePair("avatar", avatar));
        }
        
        if(!TextUtils.isEmpty(unionId)){
            params.add(new BasicNameValuePair("unionid", unionId));
        }

        // The nation code goes through TextFormatUtils.stripLeadingPlus before being sent as
        // "zone"; when it is null or empty, no zone pair is added at all.
        if (!TextUtils.isEmpty(nation_code)) {
            nation_code = TextFormatUtils.stripLeadingPlus(nation_code);
            params.add(new BasicNameValuePair("zone", nation_code));
        }
        return get(params);
    }

    /**
     * Routes by ac to one of three request kinds and always returns a non-null
     * VideoinfoRequestData, which is empty when the code is not "0". vipLevel is passed on as the
     * page number. A null ac makes the String switch throw NullPointerException, which arrives as
     * RpcException.
     */
    public TDVideoModel.VideoinfoRequestData getVideoInfoList(String ac, String cid, int vipLevel, String userid, String token) throws ApiException, RpcException, ConnectTimeoutException{
        TDVideoModel.VideoinfoRequestData videoinfoRequestData = new TDVideoModel.VideoinfoRequestData();
        try {
            String result = null;
            switch (ac) {
                case "lists":
                    // For "lists", the call goes to getFavVideos with the logged-in user's id from
                    // AccountUtils; the userid and token arguments are ignored and nothing is
                    // cached.
                    return getFavVideos(ac, vipLevel, AccountUtils.getUserId());
                case "vplay_recomm":
                    // For "vplay_recomm", cid is sent as child_category, suid and key are sent
                    // empty, and vipLevel is sent as the page.
                    result = requestRecommendVideos(cid,"","",vipLevel);
                    break;
                default:
                    // For any other ac, userid is sent as "endid" and token as "endtime" (see
                    // requestVideoList).
                    result = requestVideoList(ac, vipLevel, userid, token);
                    break;
            }

            // A missing code reads as "", which fails the equals check, so the method returns the
            // empty model instead of throwing.
            String code = new JSONObject(result).optString("code");
            if (code == null || !code.equals("0")) {
                return videoinfoRequestData;
            }

            String datas = new JSONObject(result).optString("datas");
            if (datas == null) {
                return videoinfoRequestData;
            }

            // The whole response, not just "datas", is deserialized, so VideoinfoRequestData is
            // expected to mirror the top-level JSON shape.
            videoinfoRequestData = JsonHelper.getInstance().fromJson(result, TDVideoModel.VideoinfoRequestData.class);

            // Only "hot", "news" and "today" store the raw "datas" string, each under its own
            // ObjectCache key; other ac values leave the cache alone. Caching happens after a
            // successful parse, so a response that fails to parse is never cached.
            switch (ac) {
                case "hot":
                    ObjectCache.saveObject(datas, "CACHE_KEY_DANCE_HOT");
                    break;
                case "news":
                    ObjectCache.saveObject(datas, "CACHE_KEY_DANCE_NEWS");
                    break;
                case "today":
                    ObjectCache.saveObject(datas, "CACHE_KEY_DANCE_TODAY");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
        return videoinfoRequestData;
    }

    /**
     * suid and key are always sent, even when empty, unlike the optional parameters in the login
     * and talent requests.
     */
    private String requestRecommendVideos(String cid,String suid,String key,int page) throws ApiException, RpcException, ConnectTimeoutException {
        Log.i("RPCHelper", "cid : " + cid + "  suid: "+ suid + "  key :" + key);

        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "search"));
        params.add(new BasicNameValuePair("ac", "vplay_recomm"));
        params.add(new BasicNameValuePair("child_category", cid));
        params.add(new BasicNameValuePair("suid", suid));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        return get(params);
    }

    /**
     * page goes out as a decimal string. Outside the "vplay_recomm" branch, the caller's userid
     * and token travel as endid and endtime.
     */
    private String requestVideoList(String ac, int page, String userid, String token)
            throws ApiException, RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        if (ac.equals("vplay_recomm")) {
            params.add(new BasicNameValuePair("mod", "search"));
            params.add(new BasicNameValuePair("ac", ac));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
        } else {
            params.add(new BasicNameValuePair("mod", "video"));
            params.add(new BasicNameValuePair("ac", ac));
            params.add(new BasicNameValuePair("page", String.valueOf(page)));
            params.add(new BasicNameValuePair("endid", userid));
            params.add(new BasicNameValuePair("endtime", token));
        }
        return get(params);
    }

    /**
     * Same success rules as getVideoInfoList, which means an empty model on a non-"0" code. It
     * parses with VideoinfoRequestData.fromjson instead of JsonHelper, and it caches nothing.
     */
    public TDVideoModel.VideoinfoRequestData searchVideos(String key, String type, int page) throws ApiException, RpcException, ConnectTimeoutException{
        TDVideoModel.VideoinfoRequestData videoinfoRequestData = new TDVideoModel.VideoinfoRequestData();
        try {
            String result = requestSearchVideos(key, type, page);

            String code = new JSONObject(result).optString("code");

            if (code == null || !code.equals("0")) {
                return videoinfoRequestData;
            }

            String datas = new JSONObject(result).optString("datas");
            if (datas == null) {
                return videoinfoRequestData;
            }

            videoinfoRequestData = TDVideoModel.VideoinfoRequestData.fromjson(result);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
        return videoinfoRequestData;
    }


    /**
     * ac is fixed to "all_video", and source and client_module are constant values; only key, type
     * and page come from the caller.
     */
    private String requestSearchVideos(String key, String type, int page) throws ApiException, RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "search"));
        params.add(new BasicNameValuePair("ac", "all_video"));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("source", "搜索"));
        params.add(new BasicNameValuePair("client_module", "cat"));
        return get(params);
    }

    /**
     * The suid argument picks whose favourites are fetched; getVideoInfoList passes the current
     * user's id. Returns an empty model when the code is not "0".
     */
    public TDVideoModel.VideoinfoRequestData getFavVideos(String ac, int page, String suid) throws ApiException, RpcException, ConnectTimeoutException {
        TDVideoModel.VideoinfoRequestData videoinfoRequestData = new TDVideoModel.VideoinfoRequestData();
        try {
            String result = requestFavVideos(ac, page, suid);
            String code = new JSONObject(result).optString("code");
            if (code == null || !code.equals("0")) {
                return videoinfoRequestData;
            }

            String datas = new JSONObject(result).optString("datas");
            if (datas == null) {
                return videoinfoRequestData;
            }
            videoinfoRequestData = JsonHelper.getInstance().fromJson(result, TDVideoModel.VideoinfoRequestData.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
        return videoinfoRequestData;
    }

    /**
     * The caller's ac is sent under mod "fav" together with page and suid.
     */
    private String requestFavVideos(String ac, int page, String suid) throws ApiException, RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "fav"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("suid", suid));
        return get(params);
    }

    /**
     * Returns an empty TalentVideoinfoRequestData when the code is not "0"; otherwise the full
     * response is deserialized with JsonHelper.
     */
    public TalentVideoinfo.TalentVideoinfoRequestData getTalentVideos(String ac, String pid, int order, int page, int degree, int teach, String key, String techName) throws ApiException, RpcException, ConnectTimeoutException{
        TalentVideoinfo.TalentVideoinfoRequestData videoinfoRequestData = new TalentVideoinfo.TalentVideoinfoRequestData();
        try {
            String result = requestTalentVideos(ac, pid, order, page,degree,teach,key,techName);

            String code = new JSONObject(result).optString("code");
            if (code == null || !code.equals("0")) {
                return videoinfoRequestData;
            }

            String datas = new JSONObject(result).optString("datas");
            if (datas == null) {
                return videoinfoRequestData;
            }
            videoinfoRequestData = JsonHelper.getInstance().fromJson(result, TalentVideoinfo.TalentVideoinfoRequestData.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
        return videoinfoRequestData;
    }

    /**
     * order is always sent, even when it is 0, while degree, teach, pid and key are optional.
     * requestFilteredVideos drops order when it is 0 instead.
     */
    private String requestTalentVideos(String ac, String pid, int order, int page, int degree, int teach, String key, String techName)  throws ApiException, RpcException, ConnectTimeoutException{
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("order", String.valueOf(order)));
        // A value of 0 for degree or teach means "no filter", so the parameter is left out rather
        // than sent as "0".
        if(degree != 0){
            params.add(new BasicNameValuePair("degree", String.valueOf(degree)));
        }
        if(teach != 0 ){
            params.add(new BasicNameValuePair("teach", String.valueOf(teach)));
        }
        if(!TextUtils.isEmpty(pid)){
            params.add(new BasicNameValuePair("pid", pid));
        }
        // techname is sent only together with a non-empty key, even if techName itself is null or
        // empty.
        if(!TextUtils.isEmpty(key)){
            params.add(new BasicNameValuePair("key", key));
            params.add(new BasicNameValuePair("techname", techName));
        }
        return get(params);
    }

    /**
     * The parameter order differs from getTalentVideos: here degree and teach come before page.
     * The "from" argument is forwarded as the order parameter of requestFilteredVideos, so
     * swapping arguments silently changes the query.
     */
    public TDVideoModel.VideoinfoRequestData getFilteredVideos(String ac, String pid, int from, int degree, int teach, int page, String key, String techName) throws ApiException, RpcException, ConnectTimeoutException{
        TDVideoModel.VideoinfoRequestData videoinfoRequestData = new TDVideoModel.VideoinfoRequestData();
        try {
            String result = requestFilteredVideos(ac, pid, from, degree, teach, page, key, techName);
            String code = new JSONObject(result).optString("code");
            if (code == null || !code.equals("0")) {
                return videoinfoRequestData;
            }

            String datas = new JSONObject(result).optString("datas");
            if (datas == null) {
                return videoinfoRequestData;
            }
            // Parsed with VideoinfoRequestData.fromjson, like searchVideos, instead of through
            // JsonHelper.
            videoinfoRequestData = TDVideoModel.VideoinfoRequestData.fromjson(result);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
        return videoinfoRequestData;
    }

    /**
     * Builds the same mod "video" query as requestTalentVideos, but every filter, order included,
     * is optional.
     */
    private String requestFilteredVideos(String ac, String pid, int order, int degree, int teach, int page, String key, String techName) throws ApiException, RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));

        if(degree != 0){
            params.add(new BasicNameValuePair("degree", String.valueOf(degree)));
        }

        if(teach != 0 ){
            params.add(new BasicNameValuePair("teach", String.valueOf(teach)));
        }
        if(!TextUtils.isEmpty(pid)){
            params.add(new BasicNameValuePair("pid", pid));
        }
        // Here an order of 0 is left out entirely. For example, order 0 with degree 2 sends only
        // degree=2 plus ac and page.
        if(order != 0){
            params.add(new BasicNameValuePair("order", String.valueOf(order)));
        }
        if(!TextUtils.isEmpty(key)){
            params.add(new BasicNameValuePair("key", key));
            params.add(new BasicNameValuePair("techname", techName));
        }
        return get(params);
    }

    /**
     * Returns null unless the code is "0"; in that case only the "datas" string is handed to
     * TDVideoModel.fromJson.
     */
    public TDVideoModel getVideoById(String vid) throws ApiException, RpcException, ConnectTimeoutException {
        try {
            String result = requestVideoById(vid);
            String code = new JSONObject(result).optString("code");
            TDVideoModel model = null;
            if (code != null && code.equals("0")) {
                model = TDVideoModel.fromJson(new JSONObject(result).optString("datas"));
            }
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    private String requestVideoById(String vid) throws ApiException, RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "video"));
        params.add(new BasicNameValuePair("ac", "byid"));
        params.add(new BasicNameValuePair("vid", vid));
        return get(params);
    }

    /**
     * Returns null when the code is not "0" or "datas" is empty; otherwise the comment built from
     * "datas". A null content makes URLEncoder throw, and that surfaces as RpcException.
     */
    public Comment replyComment(String content, String cid) throws ApiException, RpcException, ConnectTimeoutException {
        Comment comment = null;
        try {
            String result = requestReplyComment(content, cid);
            String code = new JSONObject(result).optString("code");
            if (code != null && code.equals("0")) {
                String datas = new JSONObject(result).optString("datas");
                if (!TextUtils.isEmpty(datas)) {
                    comment = Comment.fromJson(datas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
        return comment;
    }

    private String requestReplyComment(String content, String cid) throws ApiException, RpcException, ConnectTimeoutException, UnsupportedEncodingException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "message"));
        params.add(new BasicNameValuePair("ac", "video_comment_reply"));
        // The text is URL-encoded as UTF-8 before it becomes a pair value; for example "a b&c"
        // becomes "a+b%26c".
        params.add(new BasicNameValuePair("content", URLEncoder.encode(content,"UTF-8")));
        params.add(new BasicNameValuePair("cid", cid));
        return get(params);
    }

    /**
     * Returns the ActivcateModel parsed from the whole response whatever the code is. Only when
     * the code is "0" and a "datas" key exists does it write the startup settings to AppPrefs, the
     * account and the app components. Any exception, from parsing or from any setter, is rethrown
     * as RpcException. Settings written before the failing step stay written.
     */
    public ActivcateModel loadStartConfig(String flag, String activity) throws ApiException, RpcException, ConnectTimeoutException {
        try {
            String result = requestStart(flag, activity);
            String code = new JSONObject(result).optString("code");
            // The model is parsed before the code is checked, so a non-"0" response can still fill
            // the difficulty labels below.
            ActivcateModel mEntity = ActivcateModel.fromJson(result);
            if (code != null && code.equals("0")) {
                if (new JSONObject(result).has("datas")) {
                    // optJSONObject gives null when "datas" is not a JSON object; the next call
                    // then throws, and the method ends with RpcException.
                    JSONObject datas = new JSONObject(result).optJSONObject("datas");
                    String mobile = datas.optString("mobile");
                    // mobile, loginip, share_is_login and draft_red_point are written only when
                    // non-empty, so a missing value keeps the one stored earlier.
                    if (!TextUtils.isEmpty(mobile)) {
                        AppPrefs.setMobileNo(GlobalApplication.getAppContext(), mobile);
                    }
                    // Unlike the guarded keys, these are written unconditionally, so a missing key
                    // overwrites the stored value with "".
                    String image_host = datas.optString("image_host");
                    AppPrefs.setImageUrl(GlobalApplication.getAppContext(), image_host);
                    String share_url = datas.optString("share_url");
                    AppPrefs.setShareUrl(GlobalApplication.getAppContext(), share_url);
                    String mp3_host = datas.optString("mp3_host");
                    AppPrefs.setMp3Url(GlobalApplication.getAppContext(), mp3_host);
                    String tdhd_host = datas.optString("tdhd_host");
                    AppPrefs.setTdhdUrl(GlobalApplication.getAppContext(), tdhd_host);

                    String share_host = datas.optString("share_host");
                    AppPrefs.setShareHost(GlobalApplication.getAppContext(), share_host);
                    String share_title = datas.optString("share_title");

                    AppPrefs.setShareTitle(GlobalApplication.getAppContext(), share_title);
                    String share_logo = datas.optString("share_logo");

                    AppPrefs.setShareImageUrl(GlobalApplication.getAppContext(), share_logo);
                    String share_intro = datas.optString("share_intro");

                    AppPrefs.setShareContent(GlobalApplication.getAppContext(), share_intro);

                    String spark_callback = datas.optString("spark_callback");
                    AppPrefs.setUpdateCallback(GlobalApplication.getAppContext(), spark_callback);

                    // optInt returns 0 when buffer_timeout is missing or not numeric, and that 0
                    // is stored.
                    int buffer_timeout = datas.optInt("buffer_timeout");
                    AppPrefs.setPlayTimeoutTime(GlobalApplication.getAppContext(), buffer_timeout);


                    String sms = datas.optString("sms");
                    AppPrefs.setSmsLoop(GlobalApplication.getAppContext(), sms);

                    String loginip = datas.optString("loginip");
                    if (!TextUtils.isEmpty(loginip)) {
                        AppPrefs.setLonginIp(GlobalApplication.getAppContext(), loginip);
                    }

                    String share_is_login = datas.optString("share_is_login");
                    if (!TextUtils.isEmpty(share_is_login)) {
                        AppPrefs.setShareIsLogin(GlobalApplication.getAppContext(), share_is_login);
                    }

                    String bags = datas.optString("bags");
                    AppPrefs.setBags(GlobalApplication.getAppContext(), bags);
                    String search_keyword = datas.optString("search_keyword");
                    AppPrefs.setSearchTopKeyword(GlobalApplication.getAppContext(), search_keyword);
                    // Sticky events of every type are removed, not just the keyword event, before
                    // a fresh EventSearchHotKeyword is posted. This lets late subscribers see the
                    // latest keyword.
                    if (!TextUtils.isEmpty(search_keyword)) {
                        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventSearchHotKeyword());
                    }

                    // Only the part before the first comma is used. For example, "30,1" stores a
                    // play-share time of 30. A non-numeric first part such as "x,1" throws
                    // NumberFormatException, which is caught, so the stored value stays unchanged.
                    String video_play_share = datas.optString("video_play_share");
                    if (!TextUtils.isEmpty(video_play_share)) {
                        try {
                            String[] split = video_play_share.split(",");
                            String time = split[0];
                            String withWx = split.length > 1 ? split[1] : "";
                            int times = Integer.parseInt(time);
                            AppPrefs.setPlayShareTime(GlobalApplication.getAppContext(), times);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty or missing value resets the play-share time to 0.
                        AppPrefs.setPlayShareTime(GlobalApplication.getAppContext(), 0);
                    }

                    String draft_red_point = datas.optString("draft_red_point");
                    if (!TextUtils.isEmpty(draft_red_point)) {
                        AppPrefs.setDraftRedPoint(GlobalApplication.getAppContext(), draft_red_point);
                    }

                    // Expects three comma-separated parts (show flag, show time, tip). An empty
                    // value turns the flag off with "0".
                    String ad_video_gcw_font = datas.optString("ad_video_gcw_font");
                    if (TextUtils.isEmpty(ad_video_gcw_font)) {
                        AppPrefs.setStringByKey(GlobalApplication.getAppContext(),
                                "KEY_VIDEO_AD_SHOW", "0");
                    } else {
                        // The writes happen in order, so a short value leaves partial results. For
                        // example, "1,5" stores SHOW "1" and SHOW_TIME "5", then split[2] throws.
                        // The catch resets SHOW to "0", while SHOW_TIME keeps "5" and SHOW_TIP
                        // keeps its old value.
                        try {
                            String[] split = ad_video_gcw_font.split(",");
                            AppPrefs.setStringByKey(GlobalApplication.getAppContext(),
                                    "KEY_VIDEO_AD_SHOW", split[0]);

                            AppPrefs.setStringByKey(GlobalApplication.getAppContext(),
                                    "KEY_VIDEO_AD_SHOW_TIME", split[1]);

                            AppPrefs.setStringByKey(GlobalApplication.getAppContext(),
                                    "KEY_VIDEO_AD_SHOW_TIP", split[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppPrefs.setStringByKey(GlobalApplication.getAppContext(),
                                    "KEY_VIDEO_AD_SHOW", "0");
                        }
                    }

                    String album_upload = datas.optString("album_upload");

                    // Anything other than exactly "1", including a missing key, is stored as "0".
                    if ("1".equals(album_upload)) {
                        AppPrefs.setAlbumVideoUpdate(GlobalApplication.getAppContext(), album_upload);
                    } else {
                        AppPrefs.setAlbumVideoUpdate(GlobalApplication.getAppContext(), "0");
                    }

                    String icon_h5_back = datas.optString("icon_h5_back");
                    AppPrefs.setIconH5Back(GlobalApplication.getAppContext(), icon_h5_back);

                    String user_avatar_frame_h5 = datas.optString("user_avatar_frame_h5");
                    AppPrefs.setUserAvatarFrameH5(GlobalApplication.getAppContext(), user_avatar_frame_h5);

                    // Runs only when an account is saved locally. Each of sign, level and
                    // next_sign replaces the field only when non-empty, and the account is saved
                    // again even if nothing changed.
                    Account mAccount = AccountUtils.getAccount();
                    if (mAccount != null) {
                        String sign = datas.optString("sign");
                        String level = datas.optString("level");
                        String next_sign = datas.optString("next_sign");
                        if (!TextUtils.isEmpty(sign)) {
                            mAccount.sign = sign;
                        }
                        if (!TextUtils.isEmpty(level)) {
                            mAccount.level = level;
                        }
                        if (!TextUtils.isEmpty(next_sign)) {
                            mAccount.next_sign = next_sign;
                        }
                        AccountUtils.saveAccount(mAccount);
                    }
                    String goods_entrance = datas.optString("goods_entrance");
                    AppPrefs.setIconGoodsEntrance(GlobalApplication.getAppContext(), goods_entrance);

                    String phone_config_info = datas.optString("phone_config_info");
                    AppPrefs.setRecordConfig(GlobalApplication.getAppContext(), phone_config_info);

                    String banner_url = datas.optString("personal_banner_url");
                    AppPrefs.setIconShopEntrance(GlobalApplication.getAppContext(), banner_url);
                    String shop_tip_content = datas.optString("shop_tip_content");
                    AppPrefs.setIconShopEntranceTip(GlobalApplication.getAppContext(), shop_tip_content);

                    String slide_count = datas.optString("slide_count");
                    AppPrefs.setPlaySlideCount(GlobalApplication.getAppContext(), slide_count);

                    String play_time = datas.optString("play_time");
                    AppPrefs.setPlaySlideTime(GlobalApplication.getAppContext(), play_time);


                    // As with buffer_timeout, a missing or non-numeric getoaid is stored as 0.
                    int getoaid = datas.optInt("getoaid");
                    AppPrefs.setNeedGetOaid(GlobalApplication.getAppContext(), getoaid);

                    String skip_power = datas.optString("skip_power");
                    AppPrefs.setSkipPower(GlobalApplication.getAppContext(), skip_power);

                    String user_register_time = datas.optString("user_register_time");
                    AppPrefs.setUserRegisterTime(GlobalApplication.getAppContext(), user_register_time);
                    AppLogger.info("RPCHelper","mainlink saveUserRegisterTime " + user_register_time);
                    //是否第一次短视频上传
                    String is_first_upload = datas.optString("is_first_upload");
                    //绑定手机拍摄上传引导文案
                    String binding_guide = datas.optString("binding_guide");
                    String binding_guide_tips = datas.optString("binding_guide_tips");
                    // The three upload-related strings are packed into one JSON string and stored
                    // as a single preference.
                    UploadVideoConditionModel uploadModel = new UploadVideoConditionModel(binding_guide, binding_guide_tips, is_first_upload);
                    String uploadCondition = UploadVideoConditionModel.toJson(uploadModel);
                    AppPrefs.setUploadVideoCondition(GlobalApplication.getAppContext(), uploadCondition);

                    // 首页底部icon
                    String brand_advert_switch = datas.optString("brand_advert_switch");
                    AppPrefs.setHomeBottomIcon(GlobalApplication.getAppContext(), brand_advert_switch);

                    // 业务功能是否h5跳转schema
                    String config_h5_to_scheme = datas.optString("config_h5_to_scheme");
                    AppComponents.getScheme().saveConfigs(config_h5_to_scheme);

                    // 业务功能是否屏幕适配
                    String enable_screen_fit = datas.optString("enable_screen_fit");
                    // Screen fitting stays enabled unless the value is exactly "0", so a missing
                    // key ("") enables it.
                    AppComponents.getActivity().setAdaptEnabled(!("0".equals(enable_screen_fit)));

                    // 拍摄ab测试
                    String shot_ab = datas.optString("shot_ab");
                    // Same rule as screen fit: any value other than "0", including a missing key,
                    // turns the capture guide on.
                    AppPrefs.setCaptureGuideEnter(GlobalApplication.getAppContext(), !"0".equals(shot_ab));

                    String musicSendSwitch = datas.optString("music_send_switch");
                    // Unlike the two flags above, these two are true only for exactly "1" and
                    // false when missing.
                    AppPrefs.setMusicSendSwitch(GlobalApplication.getAppContext(), "1".equals(musicSendSwitch));

                    String endReTime = datas.optString("end_regtime");
                    AppPrefs.setMusicSendHide(GlobalApplication.getAppContext(), "1".equals(endReTime));

                    String increment_title = datas.optString("increment_title");
                    AppPrefs.setPrefString(GlobalApplication.getAppContext(), "KEY_EXTRA_SERVICE_TITLE", increment_title);

                    String display_ad_showtime = datas.optString("display_ad_showtime");
                    AppPrefs.setPrefString(GlobalApplication.getAppContext(), "KEY_SPLASH_MAX_DURATION", display_ad_showtime);

                    String display_backup_ad = datas.optString("display_backup_ad");
                    AppPrefs.setPrefString(GlobalApplication.getAppContext(), "KEY_SPLASH_WRAP_AD", display_backup_ad);

                    String feed_ad_timeout = datas.optString("feed_ad_timeout");
                    AppPrefs.setPrefString(GlobalApplication.getAppContext(), "KEY_FEED_AD_TIMEOUT", feed_ad_timeout);

                    String feed_ad_key_words = datas.optString("advert_screen_word");
                    AppPrefs.setPrefString(GlobalApplication.getAppContext(), "KEY_FEED_AD_KEY_WORDS", feed_ad_key_words);

                    // Runs last in the block, after the ad keyword string has been written to
                    // preferences.
                    AdKeywordsFilter.getDefault().loadKeywords();

                }
                // The raw response is stored whenever the code is "0", even when it has no "datas"
                // key.
                AppPrefs.setStart(GlobalApplication.getAppContext(), result);
            }

            // The shared label map is rebuilt only when the response has a non-empty degree list;
            // otherwise the existing map is left as is. An existing map is cleared and refilled
            // instead of being replaced.
            if (mEntity != null && mEntity.datas != null && mEntity.datas.degree != null && mEntity.datas.degree.size() > 0) {
                if (SdkConfig.difficultyLabels != null) {
                    SdkConfig.difficultyLabels.clear();
                } else {
                    SdkConfig.difficultyLabels = new HashMap<>();
                }
                // The map is keyed by degree id, so when ids repeat, the later name wins.
                for (int i = 0; i < mEntity.datas.degree.size(); i++) {
                    SdkConfig.difficultyLabels.put(mEntity.datas.degree.get(i).id, mEntity.datas.degree.get(i).name);
                }
            }
            return mEntity;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * isnew_user and activity are sent as given, even when null; user_role comes from
     * AccountUtils.getRoleWithFallback.
     */
    public String requestStart(String flag, String activity) throws Exception {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "main"));
        params.add(new BasicNameValuePair("ac", "start"));
        params.add(new BasicNameValuePair("user_role", AccountUtils.getRoleWithFallback()));

        params.add(new BasicNameValuePair("isnew_user", flag));
        params.add(new BasicNameValuePair("activity", activity));
        return get(params);
    }

    /**
     * Wraps one file as the "file" part. Nothing here checks that the file exists; any problem
     * shows up only when the entity is written.
     */
    public ProgressMultipartEntity buildFileForm(String filePath,
                                                 ProgressMultipartEntity.ProgressListener progressListener)
            throws ConnectTimeoutException, RpcException, JSONException {
        File file = new File(Uri.parse(filePath).getPath());
        // Every form builder uses the same fixed multipart boundary, browser-compatible mode and
        // UTF-8 charset, plus the caller's progress listener.
        ProgressMultipartEntity entity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, "---------7d4a6d158c9",
                Charset.forName("UTF-8"), progressListener);
        entity.addPart("file", new FileBody(file));
        return entity;
    }

    /**
     * Sends the whole phones string as one text part named "phones".
     */
    public ProgressMultipartEntity buildPhonesForm(String phones,
                                                   ProgressMultipartEntity.ProgressListener progressListener)
            throws ConnectTimeoutException, RpcException, JSONException, UnsupportedEncodingException {

        ProgressMultipartEntity entity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, "---------7d4a6d158c9",
                Charset.forName("UTF-8"), progressListener);
        // No charset is passed to StringBody here, unlike buildInfoForm, which gives UTF-8
        // explicitly.
        entity.addPart("phones", new StringBody(phones));
        return entity;
    }

    /**
     * 创建表单，上传json
     */
    public ProgressMultipartEntity buildInfoForm(String json)
            throws ConnectTimeoutException, RpcException, JSONException, UnsupportedEncodingException {

        // No progress listener is attached, since the caller passes only the JSON text.
        ProgressMultipartEntity entity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, "---------7d4a6d158c9",
                Charset.forName("UTF-8"), null);
        // The JSON is encoded as UTF-8 so that non-ASCII text in it is carried intact.
        entity.addPart("info", new StringBody(json, Charset.forName("UTF-8")));
        return entity;
    }

    /**
     * Posts the JSON as the "info" part with mod "pay", ac "alipay_sync" and the caller's scene,
     * and returns the raw response text.
     */
    public String alipaySync(Context context, String json, String scene) {
        try {
            ProgressMultipartEntity entity = getInstance(context).buildInfoForm(json);
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("mod", "pay"));
            params.add(new BasicNameValuePair("ac", "alipay_sync"));
            params.add(new BasicNameValuePair("scene", scene));
            String response = getInstance(context).uploadMultipart(entity, params);
            Log.e("RPCHelper", response);
            if (RpcClient.isSuccessCode(response)) {
                ApiException apiE = new ApiException();
                RpcClient.parseServerError(response, apiE);
                throw new RpcException(apiE);
            }
            return response;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Puts the main bitmap in the "file" part and, when given, a cover bitmap in the
     * "compose_file" part. Both are JPEG-encoded into memory first.
     */
    public ProgressMultipartEntity buildImageForm(Bitmap bitmap,Bitmap coverBitmap,
                                                  ProgressMultipartEntity.ProgressListener progressListener)
            throws ConnectTimeoutException, RpcException, JSONException {

        ProgressMultipartEntity entity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, "---------7d4a6d158c9",
                Charset.forName("UTF-8"), progressListener);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG output, and the whole image sits in memory as one
        // byte array before upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] data = bos.toByteArray();
        ByteArrayBody pic = new ByteArrayBody(data,
                "temp.jpg");
        entity.addPart("file", pic);
        // A null cover only leaves out the "compose_file" part; a null main bitmap throws
        // NullPointerException at the compress call above.
        if (coverBitmap!=null) {
            // A fresh stream is used so the cover's bytes do not get appended to the main image's
            // bytes.
            bos = new ByteArrayOutputStream();
            coverBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            data = bos.toByteArray();
            ByteArrayBody coverPic = new ByteArrayBody(data,
                    "togetherCover.jpg");
            entity.addPart("compose_file", coverPic);
        }
        return entity;
    }

    /**
     * Same encoding as buildImageForm, but with a single "file" part and no cover.
     */
    public ProgressMultipartEntity buildSingleImageForm(Bitmap bitmap,
                                                  ProgressMultipartEntity.ProgressListener progressListener)
            throws ConnectTimeoutException, RpcException, JSONException {

        ProgressMultipartEntity entity = new ProgressMultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, "---------7d4a6d158c9",
                Charset.forName("UTF-8"), progressListener);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] data = bos.toByteArray();
        ByteArrayBody pic = new ByteArrayBody(data,
                "temp.jpg");
        entity.addPart("file", pic);
        return entity;
    }

    /**
     * Like searchVideos, but the caller chooses ac, type and source. It returns an empty model
     * when the code is not "0".
     */
    public TDVideoModel.VideoinfoRequestData getSearchVideosByType(String key, String ac, int type, int page, String source) throws ApiException, RpcException, ConnectTimeoutException {
        TDVideoModel.VideoinfoRequestData videoinfoRequestData = new TDVideoModel.VideoinfoRequestData();
        try {
            String result = requestSearchVideosByType(key, ac, type, page, source);

            String code = new JSONObject(result).optString("code");
            if (code == null || !code.equals("0")) {
                return videoinfoRequestData;
            }

            String datas = new JSONObject(result).optString("datas");
            if (datas == null) {
                return videoinfoRequestData;
            }

            videoinfoRequestData = TDVideoModel.VideoinfoRequestData.fromjson(result);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
        return videoinfoRequestData;
    }

    /**
     * type is an int sent as a decimal string, and every parameter is sent even when null or
     * empty.
     */
    private String requestSearchVideosByType(String key, String ac, int type, int page, String source) throws ApiException, RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "search"));
        params.add(new BasicNameValuePair("ac", ac));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("source", source));
        return get(params);
    }

    /**
     * Returns null when the code is not "0"; on success the whole response, not just "datas", is
     * parsed into an ActiveModel.
     */
    public ActiveModel getActiveList(String tag, String active_id) throws ApiException, RpcException, ConnectTimeoutException {
        try {
            String result = requestActiveList(tag, active_id);

            String code = new JSONObject(result).optString("code");
            if (code != null && code.equals("0")) {
                return (ActiveModel) ActiveModel.fromJson(result);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RpcException(e);
        }
    }

    /**
     * tag is always sent, while active_id is added only when non-empty.
     */
    private String requestActiveList(String tag, String active_id) throws ApiException, RpcException, ConnectTimeoutException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("mod", "video_upload"));
        params.add(new BasicNameValuePair("ac", "get_active_list"));
        params.add(new BasicNameValuePair("tag", tag));
        if (!TextUtils.isEmpty(active_id)) {
            params.add(new BasicNameValuePair("active_id", active_id));
        }
        return get(params);
    }
}
