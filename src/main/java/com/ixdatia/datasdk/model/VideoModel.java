/*
 * Holds one list entry's data as a mutable bean. Each private field has a getter that returns it
 * as stored and a setter that replaces it, with no validation, copying or derived state except in
 * getMp3DownloadId. Implementing ExposureItem lets code that works with that interface read
 * identifiers such as vid, uid, recsid, rtoken and the show rank, and write the show rank back
 * through setShowRank. Implementing Serializable lets a whole instance, with its nested models and
 * lists, go through Java serialization. No call order is required; any field not yet set reads as
 * null, 0, or its declared initial value.
 */
package com.ixdatia.datasdk.model;

import androidx.annotation.NonNull;

import com.ixdatia.liblog.exposure.ExposureItem;

import java.io.Serializable;
import java.util.List;

/**
 * Several interface methods read fields under a different name, so each pair shares one value:
 * getRToken reads rtoken, getPosRank reads posrank, getVidGroup reads vid_group, and getVid_type
 * reads video_type. No serialVersionUID is declared, so the JVM derives one from the class
 * members. Adding, removing or retyping a member therefore changes it, and bytes written before
 * such a change no longer deserialize.
 */
public class VideoModel implements ExposureItem, Serializable {
    /**
     * This field is public, so code may assign it directly. getPosition and setPosition read and
     * write this same field, so both paths always see the same value; page below works the same
     * way.
     */
    public String position;
    public String page;
    /**
     * tid is read and written only through getTid and setTid, which are declared further down;
     * where a field sits in the class has no effect on behaviour.
     */
    private String tid;

    /**
     * Returns rank_suggest_tab, which is a different field from rank_tab below; each is changed
     * only by its own setter.
     */
    public String getRank_suggest_tab() {
        return rank_suggest_tab;
    }

    public void setRank_suggest_tab(String rank_suggest_tab) {
        this.rank_suggest_tab = rank_suggest_tab;
    }

    private String rank_suggest_tab;

    public String getRank_tab() {
        return rank_tab;
    }

    public void setRank_tab(String rank_tab) {
        this.rank_tab = rank_tab;
    }

    private String rank_tab;

    /**
     * Returns the nested instance itself, not a copy, so changes made through the result alter
     * what this model holds.
     */
    public VideoModel getNormal_video() {
        return normal_video;
    }

    public void setNormal_video(VideoModel normal_video) {
        this.normal_video = normal_video;
    }

    /**
     * A VideoModel nested inside a VideoModel. Java serialization writes the nested one as part of
     * this object's graph, and shared or circular references are written once and restored as the
     * same object.
     */
    private VideoModel normal_video;

    public int getDance_game() {
        return dance_game;
    }

    public void setDance_game(int dance_game) {
        this.dance_game = dance_game;
    }

    /**
     * This is an int, so it reads 0 until set, and code cannot tell an unset value from an
     * explicit 0.
     */
    private int dance_game;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    private String time;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getHightlight() {
        return hightlight;
    }

    public void setHightlight(String hightlight) {
        this.hightlight = hightlight;
    }

    /**
     * This is separate from the highlight field further down; setting one leaves the other
     * unchanged.
     */
    private String hightlight;

    public String getActivityid() {
        return activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    /**
     * This is independent of activity_id below: they are two fields, and a value set on one is not
     * seen through the other.
     */
    private String activityid;

    //直播推说那个商品标题
    private String info_title;

    //商品标题
    private String info;

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getList_title() {
        return list_title;
    }

    public void setList_title(String list_title) {
        this.list_title = list_title;
    }

    private String list_title;

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    /**
     * pv, like good_total, fans_num and share_total, holds a count as a String. Arithmetic needs a
     * parse first, and the parse fails on null or non-numeric text.
     */
    private String pv;

    public int getIs_share() {
        return is_share;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    private int is_share;
    private String webkit_url;

    public String getWebkit_url() {
        return webkit_url;
    }

    public void setWebkit_url(String webkit_url) {
        this.webkit_url = webkit_url;
    }

    /**
     * Holds VideoTagModel items, while tags below holds VideoTagsModel items; the two lists are
     * unrelated, and each getter returns the same list instance that was set.
     */
    private List<VideoTagModel> tag;

    public void setTag(List<VideoTagModel> tag) {
        this.tag = tag;
    }

    public List<VideoTagModel> getTag() {
        return tag;
    }

    private int level; //是否有比赛权限(评星徽章 0是没权限 1是有权限)

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    private VideoTeamModel team;

    public VideoTeamModel getTeam() {
        return team;
    }

    public void setTeam(VideoTeamModel team) {
        this.team = team;
    }

    private VideoMusicModel music;

    public VideoMusicModel getMusic() {
        return music;
    }

    public void setMusic(VideoMusicModel music) {
        this.music = music;
    }

    private VideoGoodsModel goods;

    public VideoGoodsModel getGoods() {
        return goods;
    }

    public void setGoods(VideoGoodsModel goods) {
        this.goods = goods;
    }

    private List<VideoTagsModel> tags;

    public List<VideoTagsModel> getTags() {
        return tags;
    }

    public void setTags(List<VideoTagsModel> tags) {
        this.tags = tags;
    }

    private String keyword; //搜索关键字

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Overrides ExposureItem, so callers holding only the interface get the public position field.
     */
    @Override
    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String getPage() {
        return this.page;
    }

    /**
     * Returns the rtoken field, the same one getRtoken and setRtoken use. The two getters differ
     * only in capitalisation and always return the same value.
     */
    @Override
    public String getRToken() {
        return rtoken;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * Backs getRecsid, an ExposureItem method, so interface callers see whatever setRecsid last
     * stored, or null.
     */
    private String recsid;

    @Override
    public String getRecsid() {
        return this.recsid;
    }

    public void setRecsid(String recsid) {
        this.recsid = recsid;
    }

    private String active_play_url; //训练营 活动的url

    public String getActive_play_url() {
        return active_play_url;
    }

    public void setActive_play_url(String active_play_url) {
        this.active_play_url = active_play_url;
    }

    private String activity_subscript;

    public String getActivity_subscript() {
        return activity_subscript;
    }

    public void setActivity_subscript(String activity_subscript) {
        this.activity_subscript = activity_subscript;
    }

    private int close; //不为1不显示此板块

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    private int is_default; //0否 1是默认

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    /**
     * This is an int, so it reads 0 until setPull_num runs.
     */
    private int pull_num;

    public int getPull_num() {
        return pull_num;
    }

    public void setPull_num(int pull_num) {
        this.pull_num = pull_num;
    }

    private String url; //链接

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String frank; //页面排序

    @Override
    public String getFrank() {
        return frank;
    }

    public void setFrank(String frank) {
        this.frank = frank;
    }

    /**
     * Stored as a String even though the codes in the comment are numbers, so checks must compare
     * text, for example "2".equals(choice), not integers.
     */
    private String choice; // num：0普通合唱 1不可换词合唱 2可换词合唱 3接唱

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    private String val; // 排序类型

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    private String strategyid; //举报兴趣策略

    /**
     * ExposureItem declares this getter, so interface callers receive strategyid exactly as set,
     * or null.
     */
    @Override
    public String getStrategyid() {
        return strategyid;
    }

    public void setStrategyid(String strategyid) {
        this.strategyid = strategyid;
    }

    private String ruuid; //参加比赛用不把唯一id带上，后台会有处理

    /**
     * ExposureItem declares this getter; it returns the stored ruuid unchanged.
     */
    @Override
    public String getRuuid() {
        return ruuid;
    }

    public void setRuuid(String ruuid) {
        this.ruuid = ruuid;
    }

    private String rank; //参加比赛排名

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    private String rmodelid;

    /**
     * ExposureItem declares this getter; rmodelid has no default and reads null until set.
     */
    @Override
    public String getRmodelid() {
        return rmodelid;
    }

    public void setRmodelid(String rmodelid) {
        this.rmodelid = rmodelid;
    }

    //默认为-1；
    private String rsource = "-1";

    /**
     * Unlike the other string fields, rsource starts as "-1", so this getter returns "-1" rather
     * than null until setRsource runs. Passing null to the setter then makes it return null.
     */
    @Override
    public String getRsource() {
        return rsource;
    }

    public void setRsource(String rsource) {
        this.rsource = rsource;
    }

    private String good_total;

    public String getGood_total() {
        return good_total;
    }

    public void setGood_total(String good_total) {
        this.good_total = good_total;
    }

    private String createtime;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    private String status; //音频状态

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String teach;

    public String getTeach() {
        return teach;
    }

    public void setTeach(String teach) {
        this.teach = teach;
    }

    private String type; //是否喜欢的都调

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This field is public; getChild_category and setChild_category wrap the same value, so either
     * access path may be used.
     */
    public String child_category;

    public String getChild_category() {
        return child_category;
    }

    public void setChild_category(String child_category) {
        this.child_category = child_category;
    }

    private String uid;

    /**
     * ExposureItem declares this getter, so the uid set here is what interface callers read.
     */
    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String stick;

    public String getStick() {
        return stick;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    private String example;

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    private String oid; //点赞按钮用

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    private String vtype;

    public String getVtype() {
        return vtype;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    private String recommend_pic;

    public String getRecommend_pic() {
        return this.recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    private String distance; //世博直播那个附近的人专用的字段，距离

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    private String isfollow;// 0否 1是 用户

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    private String recently_download_num;

    public String getRecently_download_num() {
        return recently_download_num;
    }

    public void setRecently_download_num(String recently_download_num) {
        this.recently_download_num = recently_download_num;
    }

    private String rtag;

    public String getRtag() {
        return rtag;
    }

    public void setRtag(String rtag) {
        this.rtag = rtag;
    }

    /**
     * special_topic, activity and topic hold nested model objects. Each getter returns the object
     * as stored, or null when none was set.
     */
    private SpecialModel special_topic;

    public SpecialModel getSpecial_topic() {
        return special_topic;
    }

    public void setSpecial_topic(SpecialModel special_topic) {
        this.special_topic = special_topic;
    }

    private ActiveModel activity;

    public ActiveModel getActivity() {
        return this.activity;
    }

    public void setActivity(ActiveModel activity) {
        this.activity = activity;
    }

    private TopicListModel topic;

    public TopicListModel getTopic() {
        return topic;
    }

    public void setTopic(TopicListModel topic) {
        this.topic = topic;
    }

    private String activity_des;

    public String getActivity_des() {
        return activity_des;
    }

    public void setActivity_des(String activity_des) {
        this.activity_des = activity_des;
    }

    private String activity_id;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    private String activity_value;

    public String getActivity_value() {
        return activity_value;
    }

    public void setActivity_value(String activity_value) {
        this.activity_value = activity_value;
    }

    private String activity_tab;

    public String getActivity_tab() {
        return activity_tab;
    }

    public void setActivity_tab(String activity_tab) {
        this.activity_tab = activity_tab;
    }

    private String share_title;

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    private String share_content;

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    private String flower_num; // 分享领取的鲜花数

    public String getFlower_num() {
        return this.flower_num;
    }

    public void setFlower_num(String flower_num) {
        this.flower_num = flower_num;
    }

    private String audit_status; // 1合唱邀请赞广告

    public String getAudit_status() {
        return this.audit_status;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    private String theme_id;

    public String getTheme_id() {
        return this.theme_id;
    }

    public void setTheme_id(String theme_id) {
        this.theme_id = theme_id;
    }


    private String theme_name; // 剧本名 谁是卧底专属

    public String getTheme_name() {
        return this.theme_name;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    private String theme_pic;

    public String getTheme_pic() {
        return this.theme_pic;
    }

    public void setTheme_pic(String theme_pic) {
        this.theme_pic = theme_pic;
    }

    private String theme_mp3url; // 底稿url 谁是卧底专属

    public String getTheme_mp3url() {
        return this.theme_mp3url;
    }

    public void setTheme_mp3url(String theme_mp3url) {
        this.theme_mp3url = theme_mp3url;
    }

    private String theme_genre;

    public String getTheme_genre() {
        return this.theme_genre;
    }

    public void setTheme_genre(String theme_genre) {
        this.theme_genre = theme_genre;
    }

    private List<DataBean> data;//从表情包里面添加的字段

    /**
     * Returns the stored list itself, so adding to it or removing from it changes this model.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A static nested class, so it holds no reference to an outer VideoModel. It implements
     * Serializable because the data list is written along with the outer object, and a
     * non-serializable element would make that write fail with NotSerializableException.
     */
    public static class DataBean implements Serializable {
        /**
         * word : 加油吧
         * mod_id : 255
         * rank : 1
         */

        private String word;
        /**
         * mod_id and rank are ints that read 0 until set, so a stored 0 cannot be told apart from
         * an unset value.
         */
        private int mod_id;
        private int rank;

        public int getMod_id() {
            return mod_id;
        }

        public void setMod_id(int mod_id) {
            this.mod_id = mod_id;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }

    private String play_type; //1表示狼人杀玩法；0表示读白狼人杀玩法；
    private int is_enough; // 1 人满需要进队或换队 0不需要 (0比1省流量)

    public String getPlay_type() {
        return play_type;
    }

    public void setPlay_type(String play_type) {
        this.play_type = play_type;
    }

    public int getIs_enough() {
        return is_enough;
    }

    public void setIs_enough(int is_enough) {
        this.is_enough = is_enough;
    }

    private String room_id;// 队唯一标识

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    private int remaining_people_num; //缺少人数，用wheel_time显示； 注：当前人数大于等于12的用wheel_num显示在线人数

    public int getRemaining_people_num() {
        return remaining_people_num;
    }

    public void setRemaining_people_num(int remaining_people_num) {
        this.remaining_people_num = remaining_people_num;
    }

    /**
     * Typed as UploadVideoOkModel's nested ShareBean. Because VideoModel is Serializable, that
     * type must also be serializable whenever share is non-null, or writing this object fails.
     */
    private UploadVideoOkModel.ShareBean share;

    public UploadVideoOkModel.ShareBean getShare() {
        return share;
    }

    public void setShare(UploadVideoOkModel.ShareBean share) {
        this.share = share;
    }

    private String wheel_time;  //  转盘等待时间 (转盘静默5分钟，让用户集齐人数，超过5分钟就为0不显示)

    public String getWheel_time() {
        return wheel_time;
    }

    public void setWheel_time(String wheel_time) {
        this.wheel_time = wheel_time;
    }

    private String highlight; //加入房间埋点需要,存在就不变，不存在就传''


    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    /**
     * Backing field for both getRtoken and the ExposureItem method getRToken.
     */
    private String rtoken;

    public String getRtoken() {
        return rtoken;
    }

    public void setRtoken(String rtoken) {
        this.rtoken = rtoken;
    }

    private String recinfo;//推荐相关字段

    /**
     * ExposureItem declares this getter; recinfo is returned as set, or null.
     */
    @Override
    public String getRecinfo() {
        return recinfo;
    }

    /**
     * Reads posrank, the same field that getPosrank returns and setPosrank writes; no setter
     * exists under the interface's spelling.
     */
    @Override
    public String getPosRank(){
        return posrank;
    }

    public void setRecinfo(String recinfo) {
        this.recinfo = recinfo;
    }

    public String getPosrank() {
        return posrank;
    }

    public void setPosrank(String posrank) {
        this.posrank = posrank;
    }

    /**
     * posrank is declared after its accessors; that placement has no effect.
     */
    private String posrank;

    private String template;

    @Override
    public String getTemplate() {
        return this.template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    private String pingji; //分类关键词评级
    public String getPingji() {
        return pingji;
    }

    public void setPingji(String pingji) {
        this.pingji = pingji;
    }

    private String showrank;

    /**
     * ExposureItem declares this getter; it returns showrank, which stays null until setShowRank
     * runs.
     */
    @Override
    public String getShowRank() {
        return showrank;
    }

    /**
     * Returns vid_group, the same field as getVid_group; it changes only through setVid_group.
     */
    @Override
    public String getVidGroup(){
        return vid_group;
    }

    @Override
    public void setShowRank(String showrank) {
        this.showrank = showrank;
    }

    private String is_newfav; //0否 1是  新关注  暂把判断关注状态分为两个字段

    public String getIs_newfav() {
        return is_newfav;
    }

    public void setIs_newfav(String is_newfav) {
        this.is_newfav = is_newfav;
    }

    private String fans_num;

    public String getFans_num() {
        return fans_num;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    private String fav_num;

    public String getFav_num() {
        return fav_num;
    }

    public void setFav_num(String fav_num) {
        this.fav_num = fav_num;
    }

    private String share_total;

    public String getShare_total() {
        return share_total;
    }

    public void setShare_total(String share_total) {
        this.share_total = share_total;
    }

    private String download_total;

    public String getDownload_total() {
        return download_total;
    }

    public void setDownload_total(String download_total) {
        this.download_total = download_total;
    }

    private String shoot_same;

    public String getShoot_same() {
        return shoot_same;
    }

    public void setShoot_same(String shoot_same) {
        this.shoot_same = shoot_same;
    }


    private String ad_is_youzan; //youzan广告 1 是youzan

    public String getAd_is_youzan() {
        return ad_is_youzan;
    }

    public void setAd_is_youzan(String ad_is_youzan) {
        this.ad_is_youzan = ad_is_youzan;
    }

    private String ad_url; //跳转url

    public String getAd_url() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    private String ad_img;

    public String getAd_img() {
        return ad_img;
    }

    public void setAd_img(String ad_img) {
        this.ad_img = ad_img;
    }

    /**
     * Both bounds are ints that read 0 until set, so an unset pair looks like a window starting
     * and ending at 0.
     */
    private int ad_start_time; //广告开始出现时间
    private int ad_end_time; //广告结束时间

    public int getAd_start_time() {
        return ad_start_time;
    }

    public void setAd_start_time(int ad_start_time) {
        this.ad_start_time = ad_start_time;
    }

    public int getAd_end_time() {
        return ad_end_time;
    }

    public void setAd_end_time(int ad_end_time) {
        this.ad_end_time = ad_end_time;
    }

    //唤醒广告 活动icon跳转链接
    private String activity_icon;

    public String getActivity_icon() {
        return this.activity_icon;
    }

    public void setActivity_icon(String activity_icon) {
        this.activity_icon = activity_icon;
    }
    //唤醒广告 浮窗视频icon
    private String activity_video_icon;

    public String getActivity_video_icon() {
        return activity_video_icon;
    }

    public void setActivity_video_icon(String activity_video_icon) {
        this.activity_video_icon = activity_video_icon;
    }
    //唤醒广告 浮窗视频类型
    private String activity_video_type;

    public String getActivity_video_type() {
        return activity_video_type;
    }

    public void setActivity_video_type(String activity_video_type) {
        this.activity_video_type = activity_video_type;
    }
    //唤醒广告 活动视频url
    private String activity_video_url;

    public String getActivity_video_url() {
        return activity_video_url;
    }

    public void setActivity_video_url(String activity_video_url) {
        this.activity_video_url = activity_video_url;
    }
    //唤醒广告 商品链接
    private String goods_url;

    public String getGoods_url() {
        return goods_url;
    }

    public void setGoods_url(String goods_url) {
        this.goods_url = goods_url;
    }
    //商品名称
    private String item_name;

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }
    //商品图标
    private String item_icon;

    public String getItem_icon() {
        return item_icon;
    }

    public void setItem_icon(String item_icon) {
        this.item_icon = item_icon;
    }
    //浮窗视频封面
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    //浮窗视频类型 直播是 30
    private int video_type;

    /**
     * Reads the same video_type field that getVid_type exposes to ExposureItem; after
     * setVideo_type(30), both return 30.
     */
    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    // 1是推荐大咖
    private String is_good;

    public String getIs_good() {
        return is_good;
    }

    public void setIs_good(String is_good) {
        this.is_good = is_good;
    }

    /**
     * ad, ad2 and ad3 are three separate slots of the same type. Each getter returns only its own
     * slot, and none falls back to another when its slot is null.
     */
    public AdDataInfo getAd() {
        return ad;
    }

    public void setAd(AdDataInfo ad) {
        this.ad = ad;
    }

    public AdDataInfo getAd2() {
        return ad2;
    }

    public void setAd2(AdDataInfo ad2) {
        this.ad2 = ad2;
    }

    public AdDataInfo getAd3() {
        return ad3;
    }

    public void setAd3(AdDataInfo ad3) {
        this.ad3 = ad3;
    }

    private AdDataInfo ad;
    private AdDataInfo ad2;
    private AdDataInfo ad3;

    // 缩略图尺寸
    private int width;
    /**
     * width and height are ints that read 0 until set, so a ratio such as width / height divides
     * by zero and throws ArithmeticException while height is still 0.
     */
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * ExposureItem declares this getter. An unset item_type reads 0, which is the same as the
     * first value listed in the comment beside the return.
     */
    @Override
    public int getItem_type() {
        return item_type; // 视频:0, 直播:1
    }

    /**
     * ExposureItem's vid type comes from video_type, not from vtype or item_type, so setVideo_type
     * is the only way to change what this returns.
     */
    @Override
    public int getVid_type() {
        return video_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    private int item_type;

    /**
     * A nested DefinitionModel that is null until set, so reads through it need a null check.
     * videourl and mp3url below are separate plain strings.
     */
    private DefinitionModel playurl;

    public DefinitionModel getPlayurl() {
        return playurl;
    }

    public void setPlayurl(DefinitionModel playurl) {
        this.playurl = playurl;
    }

    private String head_t;

    public String getHead_t() {
        return head_t;
    }

    public void setHead_t(String head_t) {
        this.head_t = head_t;
    }

    private String end_t;

    public String getEnd_t() {
        return end_t;
    }

    public void setEnd_t(String end_t) {
        this.end_t = end_t;
    }

    /**
     * id is separate from vid; ExposureItem reads getVid, not getId.
     */
    private String id;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String pic;

    public String getPic() {
        return this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    private String hits_total;

    public String getHits_total() {
        return this.hits_total;
    }

    public void setHits_total(String hits_total) {
        this.hits_total = hits_total;
    }

    private String user_hits;

    public String getUser_hits() {
        return this.user_hits;
    }

    public void setUser_hits(String user_hits) {
        this.user_hits = user_hits;
    }

    private String videourl;

    public String getVideourl() {
        return this.videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    private String siteid;

    public String getSiteid() {
        return this.siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    private String vid;

    /**
     * ExposureItem declares this getter, and getMp3DownloadId below builds its result from the
     * same vid.
     */
    @Override
    public String getVid() {
        return this.vid;
    }

    @NonNull
    public String getMp3DownloadId() {
        return this.vid + "-mp3";
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    private String degree;

    public String getDegree() {
        return this.degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    private String mp3url;

    public String getMp3url() {
        return this.mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    private String mp3id;

    public String getMp3id() {
        return this.mp3id;
    }

    public void setMp3id(String mp3id) {
        this.mp3id = mp3id;
    }

    private String pc_uid;

    public String getPc_uid() {
        return this.pc_uid;
    }

    public void setPc_uid(String pc_uid) {
        this.pc_uid = pc_uid;
    }

    private String duration;

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    private String comment_total;

    public String getComment_total() {
        return this.comment_total;
    }

    public void setComment_total(String comment_total) {
        this.comment_total = comment_total;
    }

    private String head_url;

    public String getHead_url() {
        return this.head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    private String traceid; // 大数据上报使用

    public String getTraceid() {
        return this.traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    /**
     * Written only by setVid_group; it is read by both getVid_group and the ExposureItem method
     * getVidGroup.
     */
    private String vid_group;

    public void setVid_group(String vid_group) {
        this.vid_group = vid_group;
    }

    private int video_num;

    public int getVideo_num() {
        return this.video_num;
    }

    public void setVideo_num(int video_num) {
        this.video_num = video_num;
    }

    private String cover;

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    private String thumbnail_h; //竖版封面图

    public String getThumbnail_h() {
        return this.thumbnail_h;
    }

    public void setThumbnail_h(String thumbnail_h) {
        this.thumbnail_h = thumbnail_h;
    }

    private int fav_guide_playnum; //展安价弹窗判断 未关注时每调用一次+1  请求间隔小于1.5秒最终结果只加1 到2的时候 不加了 飞起来  关注了拉 就清零  一直被攻击的话需要按天清理 不然可能会是负数

    /**
     * No counting or capping happens in this class: the setter stores whatever int it is given,
     * negative values included.
     */
    public int getFav_guide_playnum() {
        return fav_guide_playnum;
    }

    public void setFav_guide_playnum(int fav_guide_playnum) {
        this.fav_guide_playnum = fav_guide_playnum;
    }

    private int fav_guide_chance;// 接口返回判断是否出现展安价弹窗

    public int getFav_guide_chance() {
        return fav_guide_chance;
    }

    public void setFav_guide_chance(int fav_guide_chance) {
        this.fav_guide_chance = fav_guide_chance;
    }

    private String down_title;

    public String getDown_title() {
        return down_title;
    }

    public void setDown_title(String down_title) {
        this.down_title = down_title;
    }

    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    private int is_show;

    public int getIs_show() {
        return this.is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    /**
     * The getter returns the stored list itself, and the setter keeps the caller's list, so later
     * changes on either side show through.
     */
    private List<String> show_rule;

    public List<String> getShow_rule() {
        return this.show_rule;
    }

    public void setShow_rule(List<String> show_rule) {
        this.show_rule = show_rule;
    }

    private int show_time; //直播弹窗停留时间

    public int getShow_time() {
        return show_time;
    }

    private int show_max_count; //礼物大促活动弹窗次数判断

    public int getShow_max_count() {
        return show_max_count;
    }

    public void setShow_max_count(int show_max_count) {
        this.show_max_count = show_max_count;
    }

    private String datetime;

    public String getDatetime() {
        return this.datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * This setter sits apart from getShow_time but writes the same show_time field.
     */
    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    private String recom_tag;

    public String getRecom_tag() {
        return this.recom_tag;
    }

    public void setRecom_tag(String recom_tag) {
        this.recom_tag = recom_tag;
    }

    private String recom_color;

    public String getRecom_color() {
        return this.recom_color;
    }

    public void setRecom_color(String recom_color) {
        this.recom_color = recom_color;
    }

    /**
     * rcolor is separate from recom_color above; each has its own getter and setter.
     */
    private String rcolor;

    public String getRcolor() {
        return rcolor;
    }

    public void setRcolor(String rcolor) {
        this.rcolor = rcolor;
    }

    private String already_choose_id; // 1 换队副标题

    public String getAlready_choose_id() {
        return this.already_choose_id;
    }

    public void setAlready_choose_id(String already_choose_id) {
        this.already_choose_id = already_choose_id;
    }

    private int is_stick; //增加是否置顶流样式

    public int getIs_stick() {
        return this.is_stick;
    }

    public void setIs_stick(int is_stick) {
        this.is_stick = is_stick;
    }

    private int live_status = -2; //记录当前状态 (小视频直播用来区别改变状态)

    /**
     * Returns -2 until setLive_status runs, so a never-set status can be told apart from a stored
     * 0.
     */
    public int getLive_status() {
        return this.live_status;
    }

    public void setLive_status(int live_status) {
        this.live_status = live_status;
    }

    private List<SearchHotModel> search;

    public List<SearchHotModel> getSearch() {
        return this.search;
    }

    public void setSearch(List<SearchHotModel> search) {
        this.search = search;
    }

    /**
     * Each element is a full VideoModel and is serialized together with this one; the getter
     * returns the list as stored.
     */
    private List<VideoModel> small_live;

    public List<VideoModel> getSmall_live() {
        return small_live;
    }

    public void setSmall_live(List<VideoModel> small_live) {
        this.small_live = small_live;
    }

    private List<SearchUserModel> user;

    public List<SearchUserModel> getUser() {
        return user;
    }

    public void setUser(List<SearchUserModel> user) {
        this.user = user;
    }

    /**
     * Returns the same vid_group field as getVidGroup.
     */
    public String getVid_group() {
        return vid_group;
    }

    private String ticket; // 直播送桃豆票面值

    public String getTicket() {
        return this.ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    private int reward_time;
    private int is_reward; // 1是有直播有桃豆票

    public int getReward_time() {
        return this.reward_time;
    }

    public void setReward_time(int reward_time) {
        this.reward_time = reward_time;
    }

    public int getIs_reward() {
        return this.is_reward;
    }

    public void setIs_reward(int is_reward) {
        this.is_reward = is_reward;
    }

    /**
     * This is separate from mp3url; nothing in this class checks that the two agree.
     */
    private String mp3url_md5;

    public String getMp3url_md5() {
        return mp3url_md5;
    }

    public void setMp3url_md5(String mp3url_md5) {
        this.mp3url_md5 = mp3url_md5;
    }

    private String tag_name;//投票大赛需要的字段

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    /**
     * A boxed Long, so it is null until set; assigning getSkip_time() to a long unboxes it and
     * throws NullPointerException when it is null.
     */
    private Long skip_time;

    public Long getSkip_time() {
        return skip_time;
    }

    public void setSkip_time(Long skip_time) {
        this.skip_time = skip_time;
    }

    private int is_practice;

    public int getIs_practice() {
        return is_practice;
    }

    public void setIs_practice(int is_practice) {
        this.is_practice = is_practice;
    }

    private int gold_num; // 累计金币 鼓励参加比赛，取二次校验过金币，非头段临时金币
    public int getGold_num() {
        return gold_num;
    }

    public void setGold_num(int gold_num) {
        this.gold_num = gold_num;
    }

    private String suid; //根据当前视频状态，获取关联uid
    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    /**
     * This is an int, so it reads 0 until set; immersion_title below is a separate string.
     */
    private int immersion_type;
    public int getImmersion_type() {return immersion_type;}

    public void setImmersion_type(int immersion_type) {this.immersion_type = immersion_type;}

    private String immersion_title;

    public String getImmersion_title() { return immersion_title; }

    public void setImmersion_title(String immersion_title) {this.immersion_title = immersion_title;}

    private int carousel_time;

    public int getCarousel_time() {return carousel_time;}

    public void setCarousel_time(int carousel_time) {this.carousel_time = carousel_time;}
    /**
     * This is a double, so it reads 0.0 until set; the setter accepts any double, including
     * negative values.
     */
    private double light_time;

    public double getLight_time() {return light_time;}

    public void setLight_time(double light_time) {this.light_time = light_time;}

    private String float_recom_tag;

    public String getFloat_recom_tag() {return float_recom_tag;}

    public void setFloat_recom_tag(String float_recom_tag) {this.float_recom_tag = float_recom_tag;}

    private List<VideoCommentModel> comments;//评论列表

    /**
     * Returns the stored list itself, so mutating the result changes this model's comments.
     */
    public List<VideoCommentModel> getComments() {return comments;}

    public void setComments(List<VideoCommentModel> comments) {this.comments = comments;}

    /**
     * Always returns null, so code reaching this through ExposureItem must check for null before
     * iterating; this item exposes no child items.
     */
    @Override
    public List<? extends ExposureItem> getVideos() {
        return null;
    }

    /**
     * These two fields have no getters or setters, so they are read and assigned directly, and
     * each reads 0 until assigned.
     */
    public int advert_show_time ; //广告展示时长
    public int advert_load_timeout;//广告容灾加载超时时间
}
