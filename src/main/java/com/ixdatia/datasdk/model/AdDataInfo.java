/*
 * Holds one ad's data as a Serializable bag of public fields with no methods. It also carries
 * constants for source kinds, third-party platform ids, click actions, UI modes and display types.
 * Nested types hold an error, fallback platform entries, app download info and video tracking
 * URLs. Callers read and write every field directly. Non-zero defaults are set only on ixdatia_ua
 * (true), wheel_loop_index (1) and click_code (1).
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is public and mutable with no accessors. Because the class and each nested type it
 * holds implement Serializable, a whole instance with its ADError, Appinfo, Third lists and
 * DspVideo can go through Java serialization. Without that, serialization would throw
 * NotSerializableException as soon as one of those nested objects is non-null.
 */
public class AdDataInfo implements Serializable {
    /**
     * The code here ties these two source-kind values to no field, so each caller decides which
     * field it compares them against.
     */
    public static final int SOURCE_TYPE_FEED = 1;// feeds流广告(包含开屏/活动/信息流/马甲包/马甲包下架)
    public static final int SOURCE_TYPE_SDK = 2;// 第三方SDK广告
    /**
     * Platform ids are not contiguous (100, 101, 103, 105, 106, 107, 108, 112, 116, 117). They
     * must be compared one by one, not used as array indexes or a range check.
     */
    public static final int THIRD_TD_ID = 100;// 开屏：开屏跳转url/deeplink；信息流：详情页跳转url/deeplink；广告曝光点击参见monitor_exposure_url、monitor_click_url字段；
    public static final int THIRD_GDT_ID = 101;
    public static final int THIRD_BAIDU_ID = 103;
    public static final int THIRD_TOUTIAO_ID = 105;
    public static final int THIRD_OPPO_ID = 106;
    public static final int THIRD_VIVO_ID = 107;
    public static final int THIRD_TM_ID = 108; // 更多视频、赏金任务链接跳转使用，上报也支持上报数组，其它不支持；
    public static final int THIRD_MOB_ID = 112;
    public static final int THIRD_HUAWEI_ID = 116;
    public static final int THIRD_MI_ID = 117;

    /**
     * This value is negative, so it can never equal any of the positive THIRD_* ids above.
     */
    public static final int CHANNEL_TUIA = -24;

    /**
     * 开屏加载动画点击事件枚举值（当third_id为100或108时为下面枚举，为其它平台id时参见对应sdk）
     */
    public static final int ACTION_REDIRECT = 0;// 点击直接跳转
    /**
     * The click_code field defaults to 1, which equals this constant. An instance whose click_code
     * is never set therefore compares equal to ACTION_PLAY, not ACTION_REDIRECT.
     */
    public static final int ACTION_PLAY = 1;// 播放贴片
    public static final int ACTION_DOWLOAD = 2;// 下载
    public static final int ACTION_APP = 3;// 打开app

    /**
     * 原生自定义广告UI模式
     */
    public static final int MODE_DEFAULT = 0;//底部信息叠加
    /**
     * The MODE_* values are declared out of numeric order and skip 4 and 5: 0, 1, 2, 3, then 8, 7,
     * 6, 10, 9, 11, 12. Match them by name, never by ordering or range.
     */
    public static final int MODE_BANNER = 1;//分发，底部文字
    public static final int MODE_BANNER_BIG = 2;//依米康，底部文字
    public static final int MODE_CONTENT = 3;//猛犸，底部图片
    public static final int MODE_BANNER_NEW3 = 8;//无底部，横版
    public static final int MODE_DEFAULT_NEW2 = 7;//无底部，竖版
    public static final int MODE_DEFAULT_NEW1 = 6;//无底部
    public static final int MODE_BANNER_NEW1 = 10;//底部文字
    public static final int MODE_DEFAULT_NEW3 = 9;//无底部,新版
    public static final int MODE_BANNER_NEW2 = 11;//底部图片
    public static final int MODE_DEFAULT_NEW4 = 12;//无底部,新版

    /**
     * 视频展示类型
     */
    public static final int TYPE_VIDEO = 1;//视频
    /**
     * The TYPE_* values run 1 to 4. An int field left at its default 0 matches none of them.
     */
    public static final int TYPE_IMAGE_TEXT = 2;//图文
    public static final int TYPE_TEXT = 3;//文字
    public static final int TYPE_IMAGE = 4;//图片


    /**
     * 广告id
     */
    public int gid;
    /**
     * 广告标题
     */
    public String ad_title;
    /**
     * 标题
     */
    public String title;
    /**
     * 广告第三方来源标题
     */
    public String ad_title_creative;
    /**
     * 广告url，用于判断广告来源
     */
    public String ad_url;
    /**
     * 广告图片
     */
    public String pic_url;
    /**
     * 分发台标
     */
    public String head_url;
    /**
     * 广告留资表单URL
     */
    public String ad_page;
    /**
     * 广告作者
     */
    public String guuid;
    /**
     * 广告类型，用于判断是APP或者是DPA
     */
    public int ad_source;
    /**
     * 频道id
     */
    public int type;
    /**
     * 点击跳转地址
     */
    public String open_url;
    /**
     * 播放时长
     */
    public long video_duration;
    /**
     * 播放进度
     */
    public int progress;
    /**
     * 是否使用唐豆UA，0:不用，1：使用，默认1 ；（适用于点击跳转是h5,并且没有跳转到应用市场的，如果跳转应用市场这个字段无用）
     */
    public boolean ixdatia_ua = true;
    /**
     * 广告描述，本地播放器用到
     */
    public String describe;
    /**
     * 展示时间，单位秒,默认可配置3s,0表示不展示
     */
    public int show_time;
    /**
     * 播放列表角标显示(顺序由上拉(feed-up)或下滑(feed-down)请求决定)
     */
    public int wheel_loop_index = 1;
    /**
     * 0：未改逻辑，1：改了广告位，下载区分市场失败
     */
    public boolean ad_place_removed = false;
    /**
     * 开屏加载动画点击事件
     */
    public int click_code = 1;

    /**
     * code=0 正常，-3110104 不需要展示，-3110101 缺少参数，-3110102广告不存在下架 -3110103 广告，安全验证失败，这个特殊一点，要求前端根据配置时长走一下开屏逻辑
     */
    public ADError adError;

    /**
     * 报损字段：
     * 点击上报，广告点击
     */
    public String report_click;
    /**
     * 点击上报，广告曝光
     */
    public String report_display;
    /**
     * 上报失败时是否需要展示回调的字段 , 默认0：不展示；1：展示；（gdt雷达单位回传使用，仅报损使用），可选
     */
    public boolean display_report_fail = false;
    /**
     * 商务+ADN（pangle） 平台appid广告下载跳转应用市场时需要使用，DPA，APP广告下载跳转应用市场时需要使用
     */
    public String appid;
    /**
     * 商务+ADN（pangle） 平台广告位pid广告下载跳转应用市场时需要使用，DPA，APP广告， 可选
     */
    public String pid;
    /**
     * 信息流广告样式，0：自定义默认；
     */
    public int ad_banner_style = 0;
    /**
     * is_unified：是否是开屏拉取joint_feeds一起拿feeds流数据, 0:走拉取接口，1不走拉取接口；
     */
    public int is_unified = 0;

    /**
     * 以下是第三方广告返回字段
     */
    /**
     * 第三方平台id
     */
    public int third_id;
    /**
     * Both are plain ints, so an absent value reads as 0.
     */
    public int rank;//排名
    public int local_industry;//本地行业
    /**
     * feeds流样式，0:原生自定义广告，1:广点通广告
     */
    public int is_template;
    /**
     * 曝光链接
     */
    public ArrayList<String> monitor_exposure_url;
    /**
     * 点击链接
     */
    public ArrayList<String> monitor_click_url;
    /**
     * app详情下载页
     */
    public Appinfo appinfo;
    /**
     * 图片链接
     */
    public ArrayList<String> pics;
    /**
     * 安卓下载唤醒
     */
    public ArrayList<String> begin_download_url;
    /**
     * 下载成功唤醒
     */
    public ArrayList<String> end_download_url;
    /**
     * 安卓安装唤醒
     */
    public ArrayList<String> install_url;
    /**
     * 开始安装监测
     */
    public ArrayList<String> begin_install_url;
    /**
     * 广告拉起 IOS跳转新版支付宝app支付宝页面
     */
    public ArrayList<String> open_app_url;
    /**
     * 第三方平台拉取超时时间 1：立即执行 n：n ms 执行 0：不执行
     */
    public String timeout;
    /**
     * 超时后平台id列表
     */
    public ArrayList<Third> third_params;
    /**
     * This id is kept apart from third_id. It stays 0, which matches no THIRD_* id, until a caller
     * sets it.
     */
    public int current_third_id;
    /**
     * 超时后平台id列表-处理
     */
    public ArrayList<Third> third_params_copy;
    /**
     * 广告行动，如下载/app等
     */
    public int action;

    /**
     * deeplink监测链接
     */
    public ArrayList<String> deeplink_app_installed_trackers;

    /**
     * Like every list field in this class, these tracker lists stay null unless set, so callers
     * must null-check before iterating.
     */
    public ArrayList<String> deeplink_app_not_installed_trackers;

    public ArrayList<String> deeplink_app_invoke_success_trackers;

    public ArrayList<String> deeplink_app_invoke_failed_trackers;

    /**
     * Plain string holders, null until set.
     */
    public String starting_up_img;

    //马甲包
    public String target_url;

    /**
     * Error detail that can hang off the ad itself or off a Third entry. errorCode is 0 until set.
     */
    public static class ADError implements Serializable {
        public static final int AD_ERROR_CODE_NO = 101;//不需要展示;
        public static final int AD_ERROR_CODE_FAILURE = 102;//广告不存在/下架
        public static final int AD_ERROR_CODE_FORBIDDEN = 103;//广告安全验证失败

        /**
         * code=0 正常，-3110104 不需要展示，-3110101 缺少参数，-3110102广告不存在下架 -3110103 广告，安全验证失败
         */
        public int errorCode;

        /**
         * Free-text message, null unless set.
         */
        public String errorMsg;
    }

    /**
     * SOURCE retention means the compiler drops this annotation, so it has no runtime effect and
     * cannot be read by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface THIRD_IDS {
    }

    /**
     * A fallback platform entry. Its third_id, report_click, report_display, appid, pid, timeout,
     * adError and is_template match the top-level fields of the same names and types.
     */
    public static class Third implements Serializable {


        /**
         * 第三方平台id
         */
        public int third_id;
        /**
         * 开屏下载或者deeplink唤醒,点击上报，广告点击
         */
        public String report_click;
        /**
         * 点击上报，广告曝光
         */
        public String report_display;
        /**
         * 第三方平台appid
         */
        public String appid;
        /**
         * 第三方平台pid
         */
        public String pid;
        /**
         * LIST 以秒为单位，多交换素材时间轴
         */
        public int display_type;
        /**
         * 第三方平台拉取超时时间 1：立即执行 n：n ms 执行 0：不执行
         */
        public String timeout;

        /**
         * Each Third entry has its own error, separate from the ad-level adError.
         */
        public ADError adError;
        /**
         * feeds流样式，0:不是feeds流；1:广点通广告，
         */
        public int is_template;
    }

    /**
     * Both android and ios are null unless set, so check each before reading its fields.
     */
    public static class Appinfo implements Serializable {
        /**
         * 安卓
         */
        public Android android;
        /**
         * ios
         */
        public Ios ios;
    }

    /**
     * The first four fields describe the app. filePath, isAllow4G, isMarketDownload and status
     * start as null, false, false and 0.
     */
    public static class Android implements Serializable {

        /**
         * app包 url
         */
        public String download_url;
        /**
         * app icon url
         */
        public String icon;
        /**
         * app报名
         */
        public String package_name;
        /**
         * app name
         */
        public String app_name;

        /**
         * These four fields carry no annotation in the class. Their defaults are null, false,
         * false and 0.
         */
        public String filePath;
        public boolean isAllow4G;
        public boolean isMarketDownload;
        public int status;
    }

    /**
     * Holds only a download URL and an icon, with none of the extra download state the Android
     * side has.
     */
    public static class Ios implements Serializable {

        /**
         * app包 url
         */
        public String download_url;
        /**
         * app icon url
         */
        public String icon;
    }

    /**
     * 以下是视频类广告返回字段
     */
    /**
     * 视频链接
     */
    public String video_url;

    /**
     * 视频内容
     */
    public DspVideo video;

    /**
     * Nearly every field is a String, even sizes and times such as v_width, videosize and
     * iconstarttime, so callers must parse them before doing arithmetic. act is the only int.
     */
    public static class DspVideo implements Serializable {
        /**
         * 软结束内容 可选
         */
        public String endbutton;
        public String endbuttonurl;
        public String endhtml;//软广html动态素材
        public String endhtmlcharset;
        public String endiconurl;// 图片地址，也有可能是一个html
        public String endimgurl;
        public String endrating;//星级
        public String endcomments;//下载数量
        public String endtitle; //标题
        public String enddesc;//功能描述
        public String v_width;//视频宽
        public String v_height;//视频高
        public String videosize;//视频大小
        /**
         * This is an int defaulting to 0, unlike the String fields around it.
         */
        public int act;//广告行动,
        public String iconurl;//软广的end图片
        public String iconbuttontext;
        public String iconstarttime;
        public String iconoffsettime;
        /**
         * Also a String, so it needs parsing before it can be used as a time.
         */
        public String jumpstarttime;//EndCard、icon、interactive跳过时间
        public String deeplink; // deeplink
        /**
         * The tracker fields are Lists, not ArrayLists like the top-level ones, and each stays
         * null unless set.
         */
        public List<String> playmonurls;//视频播放开始上报地址（数组）
        public List<String> tptrackers;//视频播放25%上报地址（数组）
        public List<String> mptrackers;//视频播放50%上报地址（数组）
        public List<String> sptrackers;//视频播放75%上报地址（数组）
        public List<String> qptrackers;//视频播放100%上报地址（数组）
        public List<String> mute;//视频静音上报地址（数组）
        public List<String> unmute;//取消静音上报地址（数组）
        public List<String> dptrackers;//最后一帧
        public List<String> videoerror;//视频错误上报地址
        public List<String> cptrackers;//关闭按钮
        public List<String> videoclose;//关闭按钮
        /**
         * Same list handling as the trackers above: it can be null.
         */
        public List<String> videoloaded;//视频加载完成上报地址
    }
}
