/*
 * Plain data holder for one video's display data: counts, user flags, ranking links, music, a
 * same-dance tag, goods, and timed ad and fitness overlay settings. It has public fields and no
 * methods, so any code may read or write any value directly.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class TeachInfoModel {

    /**
     * 热门排行榜Url
     */
    public String rank_tab_url;
    /**
     * 用户综合排行榜Url
     */
    public String rank_suggest_tab_url;
    public String video_type;
    public String flower_sum;
    /**
     * Defaults to -2, so an instance that never gets a value reads -2 rather than the int default
     * of 0.
     */
    public int live_status = -2;
    public String active_url;
    public String activity_video_type;
    public String activity_icon;
    public String isfollow;
    public String goods_url;
    /**
     * Stored as a String, so the 0/1 values are compared as text, not as ints.
     */
    public String in_dance; // 0为有人在舞  1为无人在舞
    public String userid;//用户ID
    public String is_newfav;//是否显示新手引导，1拼客引导，2足迹引导 0不显示
    public List<FlowerRankModel> flower_user_list;
    public String keyword;
    public String head_url;//跳舞人头像缩略图地址
    public VideoTag dance_same;
    public String pic;//视频封面图地址
    public Music music;
    public String is_admin;//是否为员工 1是 0否
    public String good_total;//赞次数
    public String total_user;
    public String activity_video_url;
    public String comment_total;//视频评论数
    /**
     * Starts as "0", so it is non-null before any assignment, unlike the other String fields,
     * which start null.
     */
    public String is_good = "0";//是否点过赞
    public String fitness_title;//健身弹层文案
    public String ad_url;
    public String fitness_tag;//健身弹层选中状态标签
    public int fitness_button_time; // 健身显示时间
    public int immersion_type;// 沉浸计划 1可见 0不可见
    public String immersion_title;// 沉浸弹层文案
    public int hits_total;//播放次数
    public int is_fitness = 0; //强切广告开启健身1为开启 0为不开启
    /**
     * Nothing here keeps ad_start_time at or below ad_end_time, and both default to 0 when never
     * set.
     */
    public int ad_start_time;// 强切广告开始时间
    public int ad_end_time;// 强切广告结束时间
    public int fav_guide_playnum;
    public int shoot_same;
    public String rank_suggest_tab;
    public String rank_tab;
    public int is_stick;
    public ExerciseModel video_exercise;
    public int fav_guide_chance;
    public String ad_img;
    public String activity_video_icon;
    public String activity_des;
    public Goods goods;


    /**
     * Static nested class, so it can exist without an enclosing TeachInfoModel; it has
     * VideoMusicModel's fields minus userid.
     */
    public static class Music {
        public String name;
        public String id;
        public String mp3url;
        public String mp3url_md5;
        public String team;
    }

    public static class VideoTag {
        public String name;
        public String id;
        public String type;
    }

    /**
     * Carries the same nine fields as VideoGoodsModel, without adzoneid, subpid, app_key, alias
     * and isClose.
     */
    public static class Goods {
        public String url;
        public String origin_price;
        public int start_time;
        public int end_time;
        public String title;
        public String price;
        public String pid;
        public String image;
        public int source;
    }

}
