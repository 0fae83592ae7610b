/*
 * Flat, serializable item used for both comments and videos in lists. convertVideo copies a
 * TDVideoModel's fields into a fresh Comment tagged with local_item_type 2. The two convertComment
 * overloads map CommentModel and ReCommentModel, turning numeric ids and types into strings and
 * parsing praise text into an int. Third-party ad objects ride along in transient fields, and
 * several mutable fields (wheel indexes, exposure flags, rightAdComment) hold list display state
 * rather than parsed server data.
 */
package com.bokecc.dance.models;

import android.text.TextUtils;

import com.bokecc.dance.SkyDexFeedNetworkResponse;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.CommentModel;
import com.ixdatia.datasdk.model.ReCommentModel;
import com.ixdatia.datasdk.model.VideoTagsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {
    /**
     * Fixed at -1 so serialized instances keep a stable version id; changing it makes previously
     * serialized Comments fail to deserialize.
     */
    private static final long serialVersionUID = -1L;
    public String avatar;
    public String name;
    public String recontent;
    public String content;
    public String time;
    public String rename;
    public String cid;
    public String level;
    public int lite_medal;
    public int goods_medal;
    public int hot;
    public int praise;
    public String uid;
    public String vid;
    public String type;
    public String pic;
    public String title;
    public String hits_total;
    public String user_hits;
    public String comment_total;
    public String good_total;
    public String videourl;
    public String siteid;
    public String degree;
    public String mp3url;
    public String duration;
    public String reuid;
    public String pc_uid;
    public int item_type;
    public int local_item_type;
    public String id;
    public String oid;
    public String rsource;
    public String ruuid;
    public String rmodelid;
    public String teach;
    public String head_t;
    public String end_t;
    public String createtime;
    public String showrank;//猜你喜欢的排序序号
    public int width;
    public int height;
    public String recommend_pic;
    public String strategyid;
    public String vtype;
    public boolean isad;
    public AdDataInfo ad; // 广告位信息
    public AdDataInfo ad2;
    public String fitness_tag;
    public String logo;
    /**
     * These ad handles are transient, so Java serialization drops them and a deserialized Comment
     * has all six set to null.
     */
    public transient SkyDexFeedNetworkResponse nativeResponse;
    public transient AdDataInfo ixdatiaAd;
    public transient INativeAdvanceData mOppoNativeAd;
    public transient INativeAd mHWNativeAd;
    public transient NativeUnifiedADData adGDTDataRef;
    public transient TTNativeAd ttFeedAd;

    public String rank_tab; // 用于榜单排序模块
    public String rank_suggest_tab; // 用于榜单排序模块
    public String posrank;
    public String recsid;
    public String wheel_time;
    public String rtoken;
    public String template;
    public String recinfo;
    public String webkit_url;
    public double light_time;
    public String head_effect;//download, res, (download, res)取决前端展示效果
    public String head_effect_url;//url动图地址
    public boolean isShowHeader;
    /**
     * A new Comment starts with indexes 0 and 1; nothing in this class changes them afterwards.
     */
    public int mWheelTimeIndex = 0;
    public int mWheelAdIndex = 1;
    public boolean mIsRightItem = false;
    public boolean isExposured;// 是否曝光过
    public boolean hasShowAds;
    public String adname;
    /**
     * Points to another Comment, so serializing this one also serializes that one and anything it
     * links to.
     */
    public Comment rightAdComment; // 轮播广告双列对齐所添加的字段
    public List<VideoTagsModel> tags;
    public String recom_tag; // 推荐理由标签
    public String recom_color; // 自定义颜色
    /**
     * labels uses CommentModel's tag type while tags above uses VideoTagsModel;
     * convertComment(CommentModel) fills labels and convertVideo fills tags.
     */
    public List<CommentModel.CommentTagModel> labels;

    public static Comment fromJson(String json) {
        return JsonHelper.getInstance().fromJson(json, Comment.class);
    }

    /**
     * Reads only from the argument and never from this, returning a new Comment; fields not copied
     * here, such as name, content and the transient ad handles, stay at their defaults.
     */
    public Comment convertVideo(TDVideoModel model) {
        Comment videoModel = new Comment();
        videoModel.id = model.getId();//视频id
        videoModel.title = model.getTitle();//描述
        videoModel.pic = (model.getPic());//首图url
        videoModel.hits_total = (model.getHits_total());//点击总次数
        videoModel.user_hits = model.getUser_hits();//用户点击次数
        videoModel.comment_total = model.getComment_total();//评论总次数
        videoModel.videourl = model.getVideourl();//视频播放地址
        videoModel.siteid = model.getSiteid();//视频类型
        videoModel.vid = model.getVid();//视频id 唯一id
        videoModel.degree = model.getDegree(); // 视频难度
        videoModel.mp3url = model.getMp3url();//音频播放地址
        videoModel.duration = model.getDuration();//时长
        videoModel.pc_uid = model.getPc_uid();//用户id
        // The constant 2 marks Comments built from videos; both convertComment paths leave
        // local_item_type at its default 0.
        videoModel.local_item_type = 2;//视频独有的
        videoModel.rsource = model.getRsource();//视频来源
        videoModel.good_total = model.getGood_total();//点赞总次数
        videoModel.item_type = model.getItem_type();//视频类型
        videoModel.oid = model.getOid();//wid
        videoModel.ruuid = model.getRuuid();//推荐的uuid
        videoModel.avatar = (model.getAvatar());//用户头像
        videoModel.rmodelid = model.getRmodelid();//热视频rmodelid
        videoModel.teach = model.getTeach();//教学观看次数
        videoModel.uid = model.getUid();//用户id
        videoModel.head_t = model.getHead_t();//海看秒数
        videoModel.end_t = model.getEnd_t();//尾看秒数
        videoModel.createtime = model.getCreatetime();//创建视频时间
        videoModel.strategyid = model.getStrategyid();//猜你喜欢策略id
        videoModel.vtype = model.getVtype();//猜你喜欢上传短视频方式 0:手机，1:数据维护
        videoModel.recommend_pic = model.getRecommend_pic();//猜你喜欢下图片
        videoModel.width = model.getWidth(); // 请求的图片宽度
        videoModel.height = model.getHeight(); // 请求的图片高度
        videoModel.ad = model.getAd();// 广告对象
        videoModel.ad2 = model.getAd2();
        videoModel.recsid = model.getRecsid();//搜索请求带的id
        videoModel.wheel_time = model.getWheel_time();//轮播间隔时长
        videoModel.rtoken = model.getRtoken();//推荐特征
        videoModel.showrank = model.getShowRank();//猜你喜欢的排序序号
        videoModel.posrank = model.getPosrank();//作为排序序号传入后台
        videoModel.template = model.getTemplate();//服务器返回使用的模版
        videoModel.recinfo = model.getRecinfo();//给后台服务器回传的参数
        videoModel.tags = model.getTags();
        videoModel.recom_tag = model.getRecom_tag();
        videoModel.recom_color = model.getRecom_color();
        videoModel.webkit_url = model.getWebkit_url();
        videoModel.light_time = model.getLight_time();
        videoModel.rank_tab = model.getRank_tab();
        videoModel.rank_suggest_tab = model.getRank_suggest_tab();
        return videoModel;
    }
    /**
     * Returns null for null input; otherwise type becomes the decimal string of the model's
     * numeric type, so 1 becomes "1".
     */
    public static Comment convertComment(CommentModel model) {
        if (model == null) {
            return null;
        }
        Comment commentModel = new Comment();
        commentModel.avatar = model.getAvatar();
        commentModel.name = model.getName();
        commentModel.recontent = model.getRecontent();
        commentModel.content = model.getContent();
        commentModel.time = model.getTime();
        commentModel.cid = model.getCid();
        commentModel.level = model.getLevel();
        commentModel.rename = model.getRename();
        commentModel.uid = model.getUid();
        commentModel.hot = model.getHot();
        commentModel.lite_medal = model.getLite_medal();
        commentModel.goods_medal = model.getGoods_medal();
        commentModel.type = Integer.toString(model.getType());
        commentModel.vid = model.getVid();
        commentModel.reuid = model.getReuid();
        commentModel.labels = model.tags;
        // praise becomes 0 when the text is null or empty and "12" gives 12; text that is not an
        // int, such as "1.5" or a value past Integer.MAX_VALUE, throws NumberFormatException,
        // which is caught so praise keeps its initial 0 and the object is still returned.
        try {
            commentModel.praise = TextUtils.isEmpty(model.getPraise()) ? 0 : Integer.valueOf(model.getPraise());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return commentModel;
    }

    /**
     * Maps the reply model like the other overload, but cid and uid arrive as numbers and become
     * decimal strings (cid 42 gives "42"), and type, reuid, labels and the medal counts are left
     * unset.
     */
    public static Comment convertComment(ReCommentModel model) {
        if (model == null) {
            return null;
        }
        Comment commentModel = new Comment();
        commentModel.avatar = model.getAvatar();
        commentModel.name = model.getName();
        commentModel.recontent = model.getRecontent();
        commentModel.content = model.getContent();
        commentModel.time = model.getTime();
        commentModel.vid = model.getVid();
        commentModel.level = model.getLevel();
        commentModel.rename = model.getRename();
        commentModel.hot = model.getHot();
        commentModel.cid = Integer.toString(model.getCid());
        commentModel.uid = Integer.toString(model.getUid());
        // Same praise handling as above: empty text gives 0 and unparsable text leaves the initial
        // 0.
        try {
            commentModel.praise = TextUtils.isEmpty(model.getPraise()) ? 0 : Integer.valueOf(model.getPraise());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return commentModel;
    }

    /**
     * Page wrapper holding pagesize plus the list of Comment items returned for one request.
     */
    public static class CommentRequestData {
        public int pagesize;
        public ArrayList<Comment> datas;
    }
}
