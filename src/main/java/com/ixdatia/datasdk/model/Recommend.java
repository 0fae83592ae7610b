package com.ixdatia.datasdk.model;

/**
 * Plain public fields. uid carries the channel index described above; the user id is userid.
 */
public class Recommend {
    public String id;
    /**
     * 推荐页点击推荐tab进来的需要传media analysis recommend会返回这个模块的id，点击大卡需要传media_ab_id=1 大卡就只会展示当前模块的视频
     */
    public int media_ab_id;
    /**
     * 自动跳转到指定的频道 0：热门 1：推荐 2：订阅 4：同城
     */
    public int uid;
    public int userid;
    public String type;

    public String url;
    public String schemeurl;
    public String title;
    public String pic;
    /**
     * 背景色
     */
    public String colour;
    /**
     * "2"分享 "1"不分享
     */
    public String is_share;
    public String stype;

}
