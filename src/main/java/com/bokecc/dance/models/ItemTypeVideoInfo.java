/*
 * Integer constants tagging list item kinds; every value is distinct, so each can serve as a
 * separate view type key.
 */
package com.bokecc.dance.models;

/**
 * 视频type
 * 10000以下的做为首页等的复用的项
 * 10000以上的做为搜索页的复用项
 */
public class ItemTypeVideoInfo {
    /**
     * The first block runs from 1 to 17, with no constant for 15.
     */
    public final static int ITEM_TYPE_VIDEO_PLAY = 1;
    public final static int ITEM_TYPE_LIVE = 2;
    public final static int ITEM_TYPE_TINY_VIDEO = 3;
    public final static int ITEM_TYPE_TINY_VIDEO_ACTIVE = 4;
    public final static int ITEM_TYPE_TINY_VIDEO_ALBUM = 5;
    public final static int ITEM_TYPE_TINY_VIDEO_ALBUM_TO_PLAY = 6;
    public final static int ITEM_TYPE_AD = 7;
    public final static int ITEM_TYPE_SPECIAL = 8;
    public final static int ITEM_TYPE_SPECIAL_ACTIVE = 9;
    public final static int ITEM_TYPE_TOPIC = 10;
    public final static int ITEM_TYPE_TINY_VIDEO_NEW_DANCE = 11;
    public final static int ITEM_TYPE_DANCE_WITH_ME = 12;
    public final static int ITEM_TYPE_SEARCH_GUESS = 13;
    public final static int ITEM_TYPE_ALBUM = 14;
    public final static int ITEM_TYPE_RECOMMEND_TINY = 16;
    public final static int ITEM_TYPE_RECOMMEND_USER = 17;//推荐舞者

    public final static int ITEM_TYPE_SEARCH_RELATED = 10003;
    public final static int ITEM_TYPE_ALBUM_TITTLE = 10004;
    public final static int ITEM_TYPE_DOWNLOAD_REC = 10006;
    public final static int ITEM_TYPE_FAV_REC = 10008;
    public final static int ITEM_TYPE_HISTORY_REC = 10009;

    /**
     * 100 and 101 fall below 10000, so under the split described above they count with the first
     * group, not with the search group.
     */
    public final static int ITEM_TYPE_DAY_SELECT = 100;
    public final static int ITEM_TYPE_SPACE_EXPORT_INFO = 101;
}
