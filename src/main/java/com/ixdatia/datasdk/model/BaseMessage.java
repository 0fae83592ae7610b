/*
 * Represents a message's JSON with l_st, t_p and total_gold_coin behind getters and setters, plus
 * a public extra holder. It also carries String constants "1" through "24" that name message
 * kinds.
 */
package com.ixdatia.datasdk.model;

/**
 * 消息的JSON BaseMessage
 */

public class BaseMessage {
    private String l_st;//最大时间
    /**
     * This is a String, not an int, so compare its values with equals.
     */
    private String t_p;//100：10s一次  110：10s一次含用户信息  101：10s一次含金豆  111：10s一次含全部
    /**
     * Defaults to 0 when absent.
     */
    private int total_gold_coin;//本场获得的金豆总数，从主播无推换成有推或者有推升级，需要重置本场直播收到的唐豆数
    /**
     * Public and null until set, so reading extra.scene needs a null check.
     */
    public Extra extra;


    /**
     * The kind constants are Strings, so compare them with equals(). Using == on a string parsed
     * from JSON is not a reliable match.
     */
    public static final String NORMAL = "1";//用户弹幕
    public static final String SYS = "2";//系统消息
    public static final String DI = "3";//用户信息
    public static final String GIFT = "4";//礼物消息
    public static final String LOGIN = "5";//用户进入提示
    public static final String LIVING = "6";//直播
    public static final String ONLINE = "7";//在线用户
    public static final String COMING = "8";// 即将播放
    public static final String BLACK_BOARD = "9";//直播故事
    public static final String SHAREHOME="10";//分享
    public static final String RTC="11";
    public static final String USER_MSG="12";//个人信息更新
    public static final String AUTHOR_WARMING="13";//直播封面，违规审核
    public static final String FORCE_LIVE="14";//强制cdn开播
    public static final String LIVE_GOODS="15";//直播商品
    public static final String STICKER="16";
    public static final String RP_GIFT_SHOW="17";
    public static final String RP_GIFT_NOTIFY="18";
    public static final String SHORT_INFO="19";
    public static final String BLACK_MSG="20";//水印开关禁言
    public static final String ROLLCALL="21";
    public static final String VOTE="22";//投票
    public static final String STREAM="23";
    public static final String COMMENT_TOGGLE="24";//评论开关

    public String getL_st() {
        return l_st;
    }

    public void setL_st(String l_st) {
        this.l_st = l_st;
    }

    public String getT_p() {
        return t_p;
    }

    public void setT_p(String t_p) {
        this.t_p = t_p;
    }

    public int getTotal_gold_coin() {
        return total_gold_coin;
    }

    public void setTotal_gold_coin(int total_gold_coin) {
        this.total_gold_coin = total_gold_coin;
    }

    /**
     * Extra has only a two-argument constructor and no no-arg one, so it must be built with both
     * values. Its public fields can still be changed afterward.
     */
    public static class Extra {
        public String scene;
        public String gid;

        public Extra(String scene, String gid) {
            this.scene = scene;
            this.gid = gid;
        }
    }
}
