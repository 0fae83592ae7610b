/*
 * Holds one video feed row: a VideoModel extended with list-layout fields, a text expand state,
 * search suggestions and transient handles to native ad objects from several ad SDKs. Models are
 * built by fromJson, by convertFromNet (a field-by-field copy from a plain VideoModel) or by
 * fromDownloadUIData (a row for a downloaded file, played from a file URL). updateVideoInfo then
 * merges a newer model into an existing one and copies only the fields that hold a value. The ad
 * handles and the ad looper Disposable are transient, so they exist only in memory and Java
 * serialization drops them. JSON in both directions goes through the JsonHelper singleton.
 */
package com.bokecc.dance.models;

import android.text.TextUtils;

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.SkyDexFeedNetworkResponse;
import com.bokecc.features.download.data.DownloadUIData;
import com.bokecc.features.download.data.DownloadVideoData;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.DefinitionModel;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.SearchHotModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.exposure.ExposureItem;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable and Cloneable, and clone below overrides with a TDVideoModel return
 * type. Every field not marked transient is part of the Java-serialized form, and that includes
 * the nested models in rightVideo and feedVideo.
 */
public class TDVideoModel extends VideoModel implements Serializable, Cloneable {

    public String avatar_big;

    public String tempdate;

    public String watchdate;

    public String watchtime;

    public String description;

    public int intouid;

    /**
     * Another model nested inside this one. When it is non-null, Java serialization writes it out
     * along with this model.
     */
    public TDVideoModel rightVideo;

    public int videoTagType;

    public String keySearch;
    public int ui_type;
    public int loop_position;
    public String fVid;

    /**
     * Overrides the base's exposure-item list to return null. A caller of getVideos on this type
     * gets no nested items and must handle null rather than an empty list.
     */
    @Override
    public List<? extends ExposureItem> getVideos() {
        return null;
    }

    /**
     * Source-retention annotation with no members. The compiler discards it, so it carries nothing
     * at runtime and reflection cannot see it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UITYPE {
    }


    /**
     * Row kinds stored in list_type, in a contiguous range from 1001 to 1006.
     */
    public static final int LIST_TYPE_HEADER = 1001;
    public static final int LIST_TYPE_SORT_TITLE = 1002;
    public static final int LIST_TYPE_ACTIVE = 1003;
    public static final int LIST_TYPE_SPECIAL = 1004;
    public static final int LIST_TYPE_VIDEO = 1005;
    public static final int LIST_TYPE_TOPIC = 1006;

    /**
     * Values for mTextState, read and written through getTextState and setTextState. STATE_UNKNOW
     * is -1, outside the 1 to 3 range of the other three, so it can be told apart from any real
     * state.
     */
    public static final int STATE_NOT_OVERFLOW = 1;
    public static final int STATE_COLLAPSED = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_UNKNOW = -1;

    /**
     * Shares the value 1 with STATE_NOT_OVERFLOW. A stored 1 can only be read correctly if you
     * know which field it came from.
     */
    public static final int UI_SHOW_SHARE = 1;

    /**
     * Every factory in this class leaves this at LIST_TYPE_VIDEO, so a model is a video row until
     * a caller sets another kind.
     */
    public int list_type = LIST_TYPE_VIDEO;
    public String sorttitle;
    /**
     * The field is also public, so this accessor pair and direct field access reach the same
     * value.
     */
    public String getfVid() {
        return fVid;
    }

    public void setfVid(String fVid) {
        this.fVid = fVid;
    }

    public int getTextState() {
        return mTextState;
    }

    public void setTextState(int mTextState) {
        this.mTextState = mTextState;
    }

    /**
     * Package-private, so code in the same package can change it without the accessors. It is not
     * transient, so the state is serialized with the model. A new model starts at STATE_UNKNOW.
     */
    int mTextState = STATE_UNKNOW;
    public int buttom = 0;
    public String buttom_name;
    public int selecttype = 0;
    public int viewRefresh;
    /**
     * Starts as an empty list rather than null, so callers can add suggestions without a null
     * check on a newly constructed model.
     */
    public List<SearchHotModel> searchSugModels = new ArrayList<SearchHotModel>();

    public String isshare;


    public String genre_txt;
    public String child_category_txt;

    /**
     * Returns the inherited child_category field directly. updateVideoInfo reads the value through
     * this override when it merges.
     */
    @Override
    public String getChild_category() {
        return child_category;
    }

    @Override
    public void setChild_category(String child_category) {
        this.child_category = child_category;
    }

    /**
     * From here on, the SDK ad handles are transient. None of them survives Java serialization:
     * each is null after a model is read back, and the code that loaded the ad must set it again.
     */
    private transient AdDataInfo ixdatiaAd;

    public AdDataInfo getIxdatiaAd() {
        return ixdatiaAd;
    }

    public void setIxdatiaAd(AdDataInfo ixdatiaAd) {
        this.ixdatiaAd = ixdatiaAd;
    }

    /**
     * A feed response object, held only in memory like the other ad handles.
     */
    private transient SkyDexFeedNetworkResponse nativeResponse;

    public SkyDexFeedNetworkResponse getNativeResponse() {
        return nativeResponse;
    }

    public void setNativeResponse(SkyDexFeedNetworkResponse nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    private transient TTNativeAd ttFeedAd;

    public TTNativeAd getTtFeedAd() {
        return ttFeedAd;
    }

    public void setTtFeedAd(TTNativeAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    /**
     * The field is named mAdGDTVideoData. updateVideoInfo reads the field itself rather than the
     * getter, but both give the same value.
     */
    private transient NativeUnifiedADData mAdGDTVideoData;

    public NativeUnifiedADData getAdGDTVideoData() {
        return mAdGDTVideoData;
    }

    public void setAdGDTVideoData(NativeUnifiedADData mAdGDTVideoData) {
        this.mAdGDTVideoData = mAdGDTVideoData;
    }

    private transient INativeAdvanceData mOppoNativeAd;

    public INativeAdvanceData getOppoNativeAd() {
        return mOppoNativeAd;
    }

    public void setOppoNativeAd(INativeAdvanceData mOppoNativeAd) {
        this.mOppoNativeAd = mOppoNativeAd;
    }

    public boolean showShareAnim;
    public int currentPlayTime;
    public boolean adFirstReportLog;
    public boolean isRelatedReport;

    /**
     * Subscription handle for an ad loop. It is transient, and neither updateVideoInfo nor
     * convertFromNet copies it, so each model keeps its own handle.
     */
    private transient Disposable mAdLooperDisposable;

    public Disposable getAdLooperDisposable() {
        return mAdLooperDisposable;
    }

    public void setAdLooperDisposable(Disposable mAdLooperDisposable) {
        this.mAdLooperDisposable = mAdLooperDisposable;
    }

    /**
     * The accessors keep the field's m prefix in their names (getmHWNativeAd, setmHWNativeAd),
     * unlike the other ad accessors.
     */
    private transient INativeAd mHWNativeAd;

    public INativeAd getmHWNativeAd() {
        return mHWNativeAd;
    }

    public void setmHWNativeAd(INativeAd mHWNativeAd) {
        this.mHWNativeAd = mHWNativeAd;
    }

    /**
     * The Xiaomi SDK supplies two objects, NativeAdData here and NativeAd below, and each has its
     * own field. No method in this class copies either one between models.
     */
    private transient NativeAdData xiaoMiNativeAdData;

    public NativeAdData getXiaoMiNativeAdData() {
        return xiaoMiNativeAdData;
    }

    public void setXiaoMiNativeAdData(NativeAdData xiaoMiNativeAdData) {
        this.xiaoMiNativeAdData = xiaoMiNativeAdData;
    }

    private transient NativeAd xiaoMiNativeAd;

    public NativeAd getXiaoMiNativeAd() {
        return xiaoMiNativeAd;
    }

    public void setXiaoMiNativeAd(NativeAd xiaoMiNativeAd) {
        this.xiaoMiNativeAd = xiaoMiNativeAd;
    }

    /**
     * Not transient, unlike the ad handles above, so the list is part of the serialized model.
     * Neither updateVideoInfo nor convertFromNet copies it.
     */
    private List<TDVideoModel> feedVideo;

    public List<TDVideoModel> getFeedVideo() {
        return feedVideo;
    }

    public void setFeedVideo(List<TDVideoModel> feedVideo) {
        this.feedVideo = feedVideo;
    }

    /**
     * Serializes the given model through the shared JsonHelper instance. fromJson below does the
     * reverse.
     */
    public static String tojsonString(TDVideoModel video) {
        return JsonHelper.getInstance().toJson(video);
    }

    /**
     * Envelope for one page of videos. datas holds the rows, and msg, pagesize and endid are read
     * alongside them from the same JSON object.
     */
    public static class VideoinfoRequestData implements Serializable {

        public ArrayList<TDVideoModel> datas;

        public String msg;

        public int pagesize;

        public String endid;

        /**
         * Parses the whole envelope in one call, so each row comes back as a TDVideoModel without
         * a separate conversion step.
         */
        public static VideoinfoRequestData fromjson(String jsonstring) {
            return JsonHelper.getInstance().fromJson(jsonstring, VideoinfoRequestData.class);
        }

        /**
         * The reverse of fromjson. It writes the envelope, rows included, through the same
         * JsonHelper instance.
         */
        public static String tojson(VideoinfoRequestData videoinfoRequestData) {
            return JsonHelper.getInstance().toJson(videoinfoRequestData);
        }
    }

    /**
     * Merges this model into videoModel and returns that same object, not a copy. A string is
     * copied only when TextUtils.isEmpty is false, an int only when it is non-zero, and an object
     * only when it is non-null, so a sparse source cannot wipe the target. If this title is "" and
     * the target's title is "Waltz", the target keeps "Waltz"; if this width is 0 and the target's
     * is 720, 720 stays. The unconditional setters further down are the exception. A null
     * videoModel throws NullPointerException, because those setters always run.
     */
    public TDVideoModel updateVideoInfo(TDVideoModel videoModel) {
        if (!TextUtils.isEmpty(this.getChoice())) {
            videoModel.setChoice(this.getChoice());
        }
        if (this.getVideo_num() != 0) {
            videoModel.setVideo_num(this.getVideo_num());
        }
        if (!TextUtils.isEmpty(this.getPc_uid())) {
            videoModel.setPc_uid(this.getPc_uid());
        }
        if (!TextUtils.isEmpty(this.getTime())) {
            videoModel.setTime(this.getTime());
        }
        if (!TextUtils.isEmpty(this.getId())) {
            videoModel.setId(this.getId());
        }
        if (!TextUtils.isEmpty(this.getTitle())) {
            videoModel.setTitle(this.getTitle());
        }
        if (!TextUtils.isEmpty(this.getPic())) {
            videoModel.setPic(this.getPic());
        }
        if (!TextUtils.isEmpty(this.getHits_total())) {
            videoModel.setHits_total(this.getHits_total());
        }
        if (!TextUtils.isEmpty(this.getUser_hits())) {
            videoModel.setUser_hits(this.getUser_hits());
        }
        if (!TextUtils.isEmpty(this.getVideourl())) {
            videoModel.setVideourl(this.getVideourl());
        }
        if (!TextUtils.isEmpty(this.getDegree())) {
            videoModel.setDegree(this.getDegree());
        }
        if (!TextUtils.isEmpty(this.getSiteid())) {
            videoModel.setSiteid(this.getSiteid());
        }
        if (!TextUtils.isEmpty(this.getVid())) {
            videoModel.setVid(this.getVid());
        }
        if (!TextUtils.isEmpty(this.getStatus())) {
            videoModel.setStatus(this.getStatus());
        }
        if (!TextUtils.isEmpty(this.getTeach())) {
            videoModel.setTeach(this.getTeach());
        }
        if (!TextUtils.isEmpty(this.getType())) {
            videoModel.setType(this.getType());
        }
        if (this.getItem_type() != 0) {
            videoModel.setItem_type(this.getItem_type());
        }
        if (!TextUtils.isEmpty(this.getCreatetime())) {
            videoModel.setCreatetime(this.getCreatetime());
        }
        if (!TextUtils.isEmpty(this.getComment_total())) {
            videoModel.setComment_total(this.getComment_total());
        }
        // Goes through the getChild_category override above, which returns the same inherited
        // field.
        if (!TextUtils.isEmpty(getChild_category())) {
            videoModel.setChild_category(getChild_category());
        }
        if (!TextUtils.isEmpty(this.getUid())) {
            videoModel.setUid(this.getUid());
        }
        if (!TextUtils.isEmpty(this.getName())) {
            videoModel.setName(this.getName());
        }
        if (!TextUtils.isEmpty(this.getAvatar())) {
            videoModel.setAvatar(this.getAvatar());
        }
        if (!TextUtils.isEmpty(this.getHead_t())) {
            videoModel.setHead_t(this.getHead_t());
        }
        if (!TextUtils.isEmpty(this.getEnd_t())) {
            videoModel.setEnd_t(this.getEnd_t());
        }
        if (!TextUtils.isEmpty(this.getGood_total())) {
            videoModel.setGood_total(this.getGood_total());
        }
        if (!TextUtils.isEmpty(this.getStick())) {
            videoModel.setStick(this.getStick());
        }
        if (!TextUtils.isEmpty(this.getVal())) {
            videoModel.setVal(this.getVal());
        }
        if (this.getWidth() != 0) {
            videoModel.setWidth(this.getWidth());
        }
        if (this.getHeight() != 0) {
            videoModel.setHeight(this.getHeight());
        }
        if (!TextUtils.isEmpty(this.getOid())) {
            videoModel.setOid(this.getOid());
        }
        if (!TextUtils.isEmpty(this.getVtype())) {
            videoModel.setVtype(this.getVtype());
        }
        if (!TextUtils.isEmpty(this.getRecommend_pic())) {
            videoModel.setRecommend_pic(this.getRecommend_pic());
        }
        if (!TextUtils.isEmpty(this.getDistance())) {
            videoModel.setDistance(this.getDistance());
        }
        if (!TextUtils.isEmpty(this.getFrank())) {
            videoModel.setFrank(this.getFrank());
        }
        if (!TextUtils.isEmpty(this.getDuration())) {
            videoModel.setDuration(this.getDuration());
        }
        if (!TextUtils.isEmpty(this.getIsfollow())) {
            videoModel.setIsfollow(this.getIsfollow());
        }
        if (!TextUtils.isEmpty(this.getIs_good())) {
            videoModel.setIs_good(this.getIs_good());
        }
        if (!TextUtils.isEmpty(this.getIs_newfav())) {
            videoModel.setIs_newfav(this.getIs_newfav());
        }
        // Ad and Ad2 are objects, so a null check takes the place of the empty-string check used
        // for the text fields.
        if (getAd() != null) {
            videoModel.setAd(this.getAd());
        }
        if (getAd2() != null) {
            videoModel.setAd2(this.getAd2());
        }
        if (!TextUtils.isEmpty(this.getHead_url())) {
            videoModel.setHead_url(this.getHead_url());
        }
        if (!TextUtils.isEmpty(this.getFlower_num())) {
            videoModel.setFlower_num(this.getFlower_num());
        }
        // Of the transient SDK ad handles, only the TT, GDT, native-response and Oppo ones are
        // carried over. The ixdatia, HW and Xiaomi ads and the ad looper disposable stay as they
        // were on the target.
        if (this.getTtFeedAd() != null) {
            videoModel.setTtFeedAd(this.getTtFeedAd());
        }
        if (this.getAdGDTVideoData() != null) {
            videoModel.setAdGDTVideoData(this.mAdGDTVideoData);
        }
        if (this.getNativeResponse() != null) {
            videoModel.setNativeResponse(this.getNativeResponse());
        }
        if (this.getOppoNativeAd() != null) {
            videoModel.setOppoNativeAd(this.getOppoNativeAd());
        }
        // position and page are assigned straight to the target's fields rather than through
        // setters, but the same non-empty rule applies.
        if (!TextUtils.isEmpty(this.getPosition())) {
            videoModel.position = this.getPosition();
        }
        if (!TextUtils.isEmpty(this.getPage())) {
            videoModel.page = this.getPage();
        }
        if (!TextUtils.isEmpty(this.getHighlight())) {
            videoModel.setHighlight(this.getHighlight());
        }
        if (!TextUtils.isEmpty(this.getActivityid())) {
            videoModel.setActivityid(this.getActivityid());
        }
        if (!TextUtils.isEmpty(this.getMp3id())) {
            videoModel.setMp3id(this.getMp3id());
        }
        // When non-null, the whole play-URL definition is handed to the target's setter. Its
        // entries are not merged with the target's.
        if (this.getPlayurl() != null) {
            videoModel.setPlayurl(this.getPlayurl());
        }
        if (this.getVideo_type() != 0) {
            videoModel.setVideo_type(this.getVideo_type());
        }
        if (!TextUtils.isEmpty(this.getThumbnail())) {
            videoModel.setThumbnail(this.getThumbnail());
        }
        if (!TextUtils.isEmpty(this.getThumbnail_h())) {
            videoModel.setThumbnail_h(this.getThumbnail_h());
        }
        if (!TextUtils.isEmpty(this.getItem_icon())) {
            videoModel.setItem_icon(this.getItem_icon());
        }
        if (!TextUtils.isEmpty(this.getItem_name())) {
            videoModel.setItem_name(this.getItem_name());
        }
        if (!TextUtils.isEmpty(this.getFans_num())) {
            videoModel.setFans_num(this.getFans_num());
        }
        if (!TextUtils.isEmpty(this.getShare_total())) {
            videoModel.setShare_total(this.getShare_total());
        }
        if (!TextUtils.isEmpty(this.getDownload_total())) {
            videoModel.setDownload_total(this.getDownload_total());
        }
        if (!TextUtils.isEmpty(this.getShoot_same())) {
            videoModel.setShoot_same(this.getShoot_same());
        }
        if (!TextUtils.isEmpty(this.getAd_is_youzan())) {
            videoModel.setAd_is_youzan(this.getAd_is_youzan());
        }
        if (!TextUtils.isEmpty(this.getAd_url())) {
            videoModel.setAd_url(this.getAd_url());
        }
        if (!TextUtils.isEmpty(this.getAd_img())) {
            videoModel.setAd_img(this.getAd_img());
        }
        // Zero means "no value" for the ad start and end times. A source time of 0 therefore never
        // overwrites the target's time.
        if (this.getAd_start_time() != 0) {
            videoModel.setAd_start_time(this.getAd_start_time());
        }
        if (this.getAd_end_time() != 0) {
            videoModel.setAd_end_time(this.getAd_end_time());
        }
        if (!TextUtils.isEmpty(this.getActivity_icon())) {
            videoModel.setActivity_icon(this.getActivity_icon());
        }
        if (!TextUtils.isEmpty(this.getActivity_video_icon())) {
            videoModel.setActivity_video_icon(this.getActivity_video_icon());
        }
        if (!TextUtils.isEmpty(this.getActivity_video_type())) {
            videoModel.setActivity_video_type(this.getActivity_video_type());
        }
        if (!TextUtils.isEmpty(this.getActivity_video_url())) {
            videoModel.setActivity_video_url(this.getActivity_video_url());
        }
        if (!TextUtils.isEmpty(this.getGoods_url())) {
            videoModel.setGoods_url(this.getGoods_url());
        }
        if (!TextUtils.isEmpty(this.getKeyword())) {
            videoModel.setKeyword(this.getKeyword());
        }
        if (!TextUtils.isEmpty(this.getWheel_time())) {
            videoModel.setWheel_time(this.getWheel_time());
        }
        if (!TextUtils.isEmpty(this.getFav_num())) {
            videoModel.setFav_num(this.getFav_num());
        }
        if (!TextUtils.isEmpty(this.getExample())) {
            videoModel.setExample(this.getExample());
        }
        // Team, music, goods, tag and tags are objects, so each is replaced whole when present and
        // left alone when null.
        if (this.getTeam() != null) {
            videoModel.setTeam(this.getTeam());
        }
        if (this.getMusic() != null) {
            videoModel.setMusic(this.getMusic());
        }
        if (this.getGoods() != null) {
            videoModel.setGoods(this.getGoods());
        }
        if (this.getTag() != null) {
            videoModel.setTag(this.getTag());
        }
        if (this.getTags() != null) {
            videoModel.setTags(this.getTags());
        }
        if (this.getLevel() != 0) {
            videoModel.setLevel(this.getLevel());
        }
        if (!TextUtils.isEmpty(this.getWebkit_url())) {
            videoModel.setWebkit_url(this.getWebkit_url());
        }
        if (!TextUtils.isEmpty(this.getCover())) {
            videoModel.setCover(this.getCover());
        }
        if (this.getFav_guide_chance() != 0) {
            videoModel.setFav_guide_chance(this.getFav_guide_chance());
        }
        if (this.getFav_guide_playnum() != 0) {
            videoModel.setFav_guide_playnum(this.getFav_guide_playnum());
        }
        if (!TextUtils.isEmpty(this.getDown_title())) {
            videoModel.setDown_title(this.getDown_title());
        }
        if (!TextUtils.isEmpty(this.getSubtitle())) {
            videoModel.setSubtitle(this.getSubtitle());
        }
        if (!TextUtils.isEmpty(this.getRecom_tag())) {
            videoModel.setRecom_tag(this.getRecom_tag());
        }
        if (!TextUtils.isEmpty(this.getRecom_color())) {
            videoModel.setRecom_color(this.getRecom_color());
        }
        if (!TextUtils.isEmpty(this.getRcolor())) {
            videoModel.setRcolor(this.getRcolor());
        }
        if (!TextUtils.isEmpty(this.getRtag())) {
            videoModel.setRtag(this.getRtag());
        }
        if (this.getSpecial_topic() != null) {
            videoModel.setSpecial_topic(this.getSpecial_topic());
        }
        if (!TextUtils.isEmpty(this.getAlready_choose_id())) {
            videoModel.setAlready_choose_id(this.getAlready_choose_id());
        }
        if (this.getSearch() != null) {
            videoModel.setSearch(this.getSearch());
        }
        // Copied with no check: whatever this model holds for is_stick, including a default,
        // overwrites the target. The same applies to is_reward, reward_time, skip_time,
        // is_practice, gold_num, carousel_time, immersion_type and float_recom_tag below.
        videoModel.setIs_stick(this.getIs_stick());
        if (this.getSmall_live() != null) {
            videoModel.setSmall_live(this.getSmall_live());
        }
        if (this.getUser() != null) {
            videoModel.setUser(this.getUser());
        }
        if (this.getVid_group() != null) {
            videoModel.setVid_group(this.getVid_group());
        }
        if (this.getTicket() != null) {
            videoModel.setTicket(this.getTicket());
        }
        videoModel.setIs_reward(this.getIs_reward());
        videoModel.setReward_time(this.getReward_time());
        if (this.getTag_name() != null) {
            videoModel.setTag_name(this.getTag_name());
        }
        videoModel.setSkip_time(this.getSkip_time());
        videoModel.setIs_practice(this.getIs_practice());
        videoModel.setGold_num(this.getGold_num());
        videoModel.setCarousel_time(this.getCarousel_time());
        // immersion_title keeps the non-empty rule, while immersion_type on the next line does
        // not. A source with an empty title but a set type updates only the type.
        if (!TextUtils.isEmpty(this.getImmersion_title())) {
            videoModel.setImmersion_title(this.getImmersion_title());
        }
        videoModel.setImmersion_type(this.getImmersion_type());
        videoModel.setFloat_recom_tag(this.getFloat_recom_tag());
        // Comments are the last field merged. Fields declared only on TDVideoModel, such as
        // list_type, mTextState, keySearch, searchSugModels and feedVideo, are never touched by
        // this method.
        if (this.getComments() != null) {
            videoModel.setComments(this.getComments());
        }
        return videoModel;
    }

    /**
     * Builds a fresh TDVideoModel from a plain VideoModel and copies each listed field without a
     * check, so nulls and zeros in the source carry over as they are. Fields that exist only on
     * TDVideoModel keep their initial values: list_type is LIST_TYPE_VIDEO, mTextState is
     * STATE_UNKNOW, searchSugModels is an empty list and the ad handles are null. A null video
     * throws NullPointerException on the first getter call.
     */
    public static TDVideoModel convertFromNet(VideoModel video) {
        TDVideoModel videoModel = new TDVideoModel();
        videoModel.setPingji(video.getPingji());
        videoModel.setInfo(video.getInfo());
        videoModel.setList_title(video.getList_title());
        videoModel.setInfo_title(video.getInfo_title());
        videoModel.setActivityid(video.getActivityid());
        videoModel.setIs_share(video.getIs_share());
        videoModel.setPv(video.getPv());
        videoModel.setRemaining_people_num(video.getRemaining_people_num());
        videoModel.setIs_enough(video.getIs_enough());
        videoModel.setRoom_id(video.getRoom_id());
        videoModel.setPlay_type(video.getPlay_type());
        videoModel.setActive_play_url(video.getActive_play_url());
        videoModel.setActivity_subscript(video.getActivity_subscript());
        videoModel.setActivity_des(video.getActivity_des());
        videoModel.setActivity_id(video.getActivity_id());
        videoModel.setActivity_value(video.getActivity_value());
        videoModel.setActivity_tab(video.getActivity_tab());
        videoModel.setId(video.getId());
        videoModel.setChoice(video.getChoice());
        // The title is the only value changed on the way in. It passes through
        // TextFormatUtils.unescapeHtml instead of being copied raw.
        videoModel.setTitle(TextFormatUtils.unescapeHtml(video.getTitle()));
        videoModel.setPic(video.getPic());
        videoModel.setUser_hits(video.getUser_hits());
        videoModel.setHits_total(video.getHits_total());
        videoModel.setComment_total(video.getComment_total());
        videoModel.setVideourl(video.getVideourl());
        videoModel.setSiteid(video.getSiteid());
        videoModel.setVid(video.getVid());
        videoModel.setDegree(video.getDegree());
        videoModel.setMp3id(video.getMp3id());
        videoModel.setMp3url(video.getMp3url());
        videoModel.setWidth(video.getWidth());
        videoModel.setHeight(video.getHeight());
        videoModel.setType(video.getType());
        videoModel.setItem_type(video.getItem_type());
        videoModel.setStatus(video.getStatus());
        videoModel.setAudit_status(video.getAudit_status());
        videoModel.setTeach(video.getTeach());
        videoModel.setCreatetime(video.getCreatetime());
        videoModel.setUid(video.getUid());
        videoModel.setName(video.getName());
        videoModel.setAvatar(video.getAvatar());
        videoModel.setHead_t(video.getHead_t());
        videoModel.setEnd_t(video.getEnd_t());
        videoModel.setGood_total(video.getGood_total());
        videoModel.setRsource(video.getRsource());
        videoModel.setRuuid(video.getRuuid());
        videoModel.setRmodelid(video.getRmodelid());
        videoModel.setStrategyid(video.getStrategyid());
        videoModel.setStick(video.getStick());
        videoModel.setVal(video.getVal());
        videoModel.setOid(video.getOid());
        videoModel.setVtype(video.getVtype());
        videoModel.setRecommend_pic(video.getRecommend_pic());
        videoModel.setDistance(video.getDistance());
        videoModel.setFrank(video.getFrank());
        videoModel.setDuration(video.getDuration());
        videoModel.setIs_good(video.getIs_good());
        videoModel.setIsfollow(video.getIsfollow());
        videoModel.setAd(video.getAd());
        videoModel.setAd2(video.getAd2());
        videoModel.setHead_url(video.getHead_url());
        videoModel.setFlower_num(video.getFlower_num());
        videoModel.setTraceid(video.getTraceid());
        videoModel.setRecsid(video.getRecsid());
        videoModel.setRtoken(video.getRtoken());
        videoModel.setRecinfo(video.getRecinfo());
        videoModel.setPosrank(video.getPosrank());
        videoModel.setTemplate(video.getTemplate());
        videoModel.setPage(video.getPage());
        videoModel.setPosition(video.getPosition());
        videoModel.setShowRank(video.getShowRank());
        videoModel.setHighlight(video.getHighlight());
        videoModel.setVideo_type(video.getVideo_type());
        videoModel.setThumbnail(video.getThumbnail());
        videoModel.setThumbnail_h(video.getThumbnail_h());
        videoModel.setItem_icon(video.getItem_icon());
        videoModel.setItem_name(video.getItem_name());
        videoModel.setFans_num(video.getFans_num());
        videoModel.setFav_num(video.getFav_num());
        videoModel.setShare_total(video.getShare_total());
        videoModel.setDownload_total(video.getDownload_total());
        videoModel.setShoot_same(video.getShoot_same());
        videoModel.setAd_is_youzan(video.getAd_is_youzan());
        videoModel.setAd_url(video.getAd_url());
        videoModel.setAd_img(video.getAd_img());
        videoModel.setAd_start_time(video.getAd_start_time());
        videoModel.setAd_end_time(video.getAd_end_time());
        videoModel.setActivity_icon(video.getActivity_icon());
        videoModel.setActivity_video_icon(video.getActivity_video_icon());
        videoModel.setActivity_video_url(video.getActivity_video_url());
        videoModel.setActivity_video_type(video.getActivity_video_type());
        videoModel.setGoods_url(video.getGoods_url());
        videoModel.setKeyword(video.getKeyword());
        videoModel.setIs_newfav(video.getIs_newfav());
        videoModel.setWheel_time(video.getWheel_time());
        videoModel.setExample(video.getExample());
        videoModel.setTheme_genre(video.getTheme_genre());
        videoModel.setTheme_id(video.getTheme_id());
        videoModel.setTheme_mp3url(video.getTheme_mp3url());
        videoModel.setTheme_name(video.getTheme_name());
        videoModel.setTheme_pic(video.getTheme_pic());
        videoModel.setShare_title(video.getShare_title());
        videoModel.setShare_content(video.getShare_content());
        videoModel.setHighlight(video.getHighlight());
        // These reference fields are set only when the source value is non-null. Otherwise the new
        // model keeps whatever its construction gave it.
        if (video.getTeam() != null) {
            videoModel.setTeam(video.getTeam());
        }
        if (video.getMusic() != null) {
            videoModel.setMusic(video.getMusic());
        }
        if (video.getGoods() != null) {
            videoModel.setGoods(video.getGoods());
        }
        if (video.getTag() != null) {
            videoModel.setTag(video.getTag());
        }

        if (video.getTags() != null) {
            videoModel.setTags(video.getTags());
        }
        // The play-URL definition is set even when it is null, unlike the guarded fields just
        // above.
        videoModel.setPlayurl(video.getPlayurl());
        videoModel.setLevel(video.getLevel());
        videoModel.setWebkit_url(video.getWebkit_url());
        videoModel.setCover(video.getCover());
        videoModel.setVideo_num(video.getVideo_num());
        videoModel.setFav_guide_chance(video.getFav_guide_chance());
        videoModel.setFav_guide_playnum(video.getFav_guide_playnum());
        videoModel.setDown_title(video.getDown_title());
        videoModel.setSubtitle(video.getSubtitle());
        videoModel.setRecom_tag(video.getRecom_tag());
        videoModel.setRecom_color(video.getRecom_color());
        videoModel.setRcolor(video.getRcolor());
        videoModel.setRtag(video.getRtag());
        videoModel.setSpecial_topic(video.getSpecial_topic());
        videoModel.setAlready_choose_id(video.getAlready_choose_id());
        videoModel.setSearch(video.getSearch());
        videoModel.setIs_stick(video.getIs_stick());
        videoModel.setSmall_live(video.getSmall_live());
        videoModel.setUser(video.getUser());
        videoModel.setVid_group(video.getVid_group());
        videoModel.setDance_game(video.getDance_game());
        videoModel.setNormal_video(video.getNormal_video());
        videoModel.setTicket(video.getTicket());
        videoModel.setReward_time(video.getReward_time());
        videoModel.setIs_reward(video.getIs_reward());
        videoModel.setTag_name(video.getTag_name());
        videoModel.setSkip_time(video.getSkip_time());
        videoModel.setIs_practice(video.getIs_practice());
        videoModel.setGold_num(video.getGold_num());
        videoModel.setShare(video.getShare());
        videoModel.setCarousel_time(video.getCarousel_time());
        videoModel.setImmersion_type(video.getImmersion_type());
        videoModel.setImmersion_title(video.getImmersion_title());
        videoModel.setRecently_download_num(video.getRecently_download_num());
        videoModel.setLight_time(video.getLight_time());
        videoModel.setFloat_recom_tag(video.getFloat_recom_tag());
        videoModel.setRank_tab(video.getRank_tab());
        // comments is the only guarded field in this last group. The ranking tab values on either
        // side of it are copied as they are.
        if (video.getComments() != null) {
            videoModel.setComments(video.getComments());
        }
        videoModel.setRank_suggest_tab(video.getRank_suggest_tab());
        return videoModel;
    }

    /**
     * Builds a model for a downloaded video. If downloadUIData has no video, or that video has no
     * data, the result is an empty model that holds only the class defaults. downloadUIData itself
     * must not be null.
     */
    public static TDVideoModel fromDownloadUIData(DownloadUIData downloadUIData) {
        TDVideoModel videoModel = new TDVideoModel();
        if (downloadUIData.getVideo() != null && downloadUIData.getVideo().getData() != null) {
            DownloadVideoData downloadVideoData = downloadUIData.getVideo().getData();
            videoModel.setVid(downloadVideoData.getVideoId());
            videoModel.setTitle(downloadVideoData.getTitle());
            // url and videourl both take the download's video URL. The play-URL definition built
            // below points at the local file path instead.
            videoModel.setUid(downloadVideoData.getUserid());
            videoModel.setUrl(downloadVideoData.getVideourl());
            videoModel.setVideourl(downloadVideoData.getVideourl());
            videoModel.setPic(downloadVideoData.getPic());
            videoModel.setVideo_type(downloadVideoData.getVideoType());
            // showRank, position and page come from the UI wrapper, not from the download's video
            // data.
            videoModel.setShowRank(downloadUIData.getShowRank());
            videoModel.setPosition(downloadUIData.getPosition());
            videoModel.setPage(downloadUIData.getPage());
            videoModel.setHits_total("-1");
            DefinitionModel definitionModel = new DefinitionModel();
            definitionModel.hd = new ArrayList<>();
            PlayUrl playUrl = new PlayUrl();
            playUrl.cdn_source = "";
            playUrl.url = "file://" + downloadVideoData.getVideopath();
            definitionModel.hd.add(playUrl);
            videoModel.setPlayurl(definitionModel);
        }
        return videoModel;
    }

    /**
     * Parses one model from JSON through the JsonHelper singleton. It is the counterpart of
     * tojsonString.
     */
    public static TDVideoModel fromJson(final String json) {
        return JsonHelper.getInstance().fromJson(json, TDVideoModel.class);
    }

    /**
     * Delegates to super.clone and casts the result. The return type spares callers a cast, but
     * CloneNotSupportedException is still declared, so callers must catch it or rethrow it.
     */
    @Override
    public TDVideoModel clone() throws CloneNotSupportedException {
        return (TDVideoModel) super.clone();
    }
}
