/*
 * Public-field profile of a user or space, filled from JSON by Gson through fromJson. It holds
 * identity, avatar and follow data, live status, counts, contribution rankings, shop link settings
 * and a rank model. The two SHOP_URL_TYPE constants are the values that shop_url_type is compared
 * against.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class Profileinfo implements Serializable {
    private static final long serialVersionUID = -1L;
    public String signature;
    public List<Medal> charters;
    public int id;
    public String name;
    public String avatar;
    public String avatar_big;
    public String space_pic;
    public String is_follow;

    /**
     * -1 关注 1 未开播 2 已开播
     */
    public int live_status = -2;

    /**
     * rongcloud 会话id
     */
    public String teamid;
    public String star_info;
    public String city;
    public String province;
    public String team_name;
    public String fans_num;
    public String video_num; // 视频
    public String follow_num;
    public String level;
    public String is_admin;
    public int flower_num; //可提现的
    public int charter_num; //贡献
    public String charters_h5_url;
    /**
     * 用户贡献排名列表
     */
    public List<FlowerRankModel> flower_user_list;
    public String flower_week_feed;
    public int receive_flower_num;// 收到的会博士
    public int flower_video_num; // 总视频数
    public String daka_title;
    public String daka_h5;
    public int level_teach; // 教学等级等级
    public String teach_video_num; // 教学视频数量
    public String keyword;
    public String head_url;
    //1.自营 , 为demo返回id,  2.有赞
    public String shop_url_type;
    //视频id/商品id
    public String shop_url;

    public int goods_receive;

    public int pid;

    /**
     * 排位（星星）
     */
    public DarenRankModel daren_rank;
    /**
     * String codes for shop_url_type: "1" is the in-app shop, "2" is the Youzan shop. They are
     * compared as strings, not numbers.
     */
    public static final String SHOP_URL_TYPE_INNER = "1";
    public static final String SHOP_URL_TYPE_YOUZAN = "2";



    /**
     * Builds a new Gson for each call and maps the JSON by field name. It returns null for null or
     * empty input and throws Gson's JsonSyntaxException for malformed JSON.
     */
    public static Profileinfo fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Profileinfo.class);
    }
}
