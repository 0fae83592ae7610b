/*
 * Describes one home tab read from the server, with fixed tab id and cid constants that callers
 * compare against.
 */
package com.ixdatia.datasdk.model;

public class HomeTabInfo {

    public static final int FOLLOW_ID = 1; //关注
    public static final int SUGGEST_ID = 2;   //推荐

    public static final int DISCOVER_ID = 5; //发现

    // 子频道
    public static final int LIVE_ID = 11;   // 直播
    public static final int SONG_ID = 12;   // 唱歌
    public static final int CATEGORY_ID = 13;   // 分类
    public static final int FIT_ID = 14; // 运动健身

    /**
     * cid codes in the 80100 to 80300 range, separate from the small tab ids above.
     */
    public static final int CID_YS = 80100;
    public static final int CID_JS = 80200;
    public static final int CID_MS = 80300;


    public int id;
    public String name;
    public int layout;
    public String action;
    public String color;
    public int selected;    // 是否默认选中   0为未选中  1为选中
    public int cid;
    /**
     * Stays 0 when the source omits it.
     */
    public int is_h5 = 0;
}
