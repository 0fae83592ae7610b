/*
 * Holds a dance song item, search-result extras and its linked videos, and exposes the item
 * through ExposureItem. Static Gson helpers build one song, a list of songs or a MusiclistData
 * from JSON text. isHasFollow turns the string follow flag into a boolean. Only getUid and
 * getVideos carry data; the other interface getters return null or 0, and setShowRank keeps
 * nothing.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.liblog.exposure.ExposureItem;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 舞曲 实体类   DanceSong  [舞曲]
 */

public class DanceSong implements ExposureItem, Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization from failing with InvalidClassException
     * when the computed default would change after edits to the class.
     */
    private static final long serialVersionUID = -1;
    public String pic;
    public String content;
    public int type;
    public String typename;
    public String tag;
    public int id;

    /**
     * 以下字段用于搜索结果返回使用
     */
    public String keyword;
    public String pid;
    public String uid;
    /**
     * 是否关注人：0否 1 是
     */
    public String is_follow;
    /**
     * vids对应视频地址
     */
    public List<VideoModel> videos;

    /**
     * The follow flag is a String, and this getter returns it raw. Use isHasFollow for the boolean
     * reading.
     */
    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow =  is_follow;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public List<? extends ExposureItem> getVideos() {
        // Returns the videos list itself, which is null unless set.
        return videos;
    }

    @Override
    public String getRsource() {
        return null;
    }

    @Override
    public String getRToken() {
        return null;
    }

    @Override
    public String getStrategyid() {
        return null;
    }

    @Override
    public String getRuuid() {
        return null;
    }

    @Override
    public String getRecinfo() {
        return null;
    }

    @Override
    public String getRecsid() {
        return null;
    }

    @Override
    public String getRmodelid() {
        return null;
    }

    @Override
    public String getShowRank() {
        return null;
    }

    /**
     * The value is not stored, so getShowRank stays null.
     */
    @Override
    public void setShowRank(String showRank) {

    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public String getVid() {
        return null;
    }

    /**
     * Both int getters always return 0.
     */
    @Override
    public int getItem_type() {
        return 0;
    }

    @Override
    public String getFrank() {
        return null;
    }

    @Override
    public int getVid_type() {
        return 0;
    }

    @Override
    public String getVidGroup() {
        return null;
    }

    @Override
    public String getPage() {
        return null;
    }

    @Override
    public String getPosRank() {
        return null;
    }

    @Override
    public String getPosition() {
        return null;
    }

    /**
     * Static nested, so Gson can create it without a DanceSong. index is a String.
     */
    public static class MusiclistData {
        public int type;
        public String title;
        public String index;

        /**
         * Each call builds a new Gson. Invalid JSON makes it throw JsonSyntaxException, and null
         * or empty input returns null.
         */
        public static MusiclistData fromJson(String json) {
            return new Gson().fromJson(json, MusiclistData.class);
        }
    }

    public static DanceSong fromJson(String json) {
        return new Gson().fromJson(json, DanceSong.class);
    }

    /**
     * The anonymous TypeToken subclass keeps the List<DanceSong> type at runtime. Without it,
     * erasure would leave Gson filling the list with generic maps instead of DanceSong objects.
     */
    public static List<DanceSong> fromJsons(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<DanceSong>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * 关注 0否 1 是
     */
    public boolean isHasFollow(){
        // True only when is_follow is exactly "1". Null, "", "0" or " 1" all give false.
        return !TextUtils.isEmpty(is_follow)&&"1".equals(is_follow);
    }
}
