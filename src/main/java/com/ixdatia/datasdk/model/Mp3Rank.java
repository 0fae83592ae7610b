/*
 * Holds one ranked song entry with public fields, parsed from JSON by fromJson, and orders entries
 * newest first by creatTime.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3Rank implements Serializable, Comparable<Mp3Rank> {

    public String id;
    public String userid;
    public String name;
    public String team;
    public String title;
    public String mp3url;
    public String duration;
    public long lduration;
    public long size;
    public String mimetype;
    public String ument_action;
    public String subtitle;
    public int vWidth;
    public int vHeight;
    public String creatTime;
    public long datetime;
    public String path;
    public String flag;
    public int customType = 1;
    public String tag;
    public String thumb_path;
    public String genre;
    public int position = -1; //在列表中的位置
    public boolean isDownload = false; //是否已下载
    public boolean inDownloadCenter = false; //是否在下载中心
    public int selecttype = 0;   //1 收藏
    /**
     * tinyVideoID starts as the string "-1" and tinyVideoMp3Url as empty, not null.
     */
    public String tinyVideoID = "-1";
    public String tinyVideoMp3Url = "";

    /**
     * Returns null for a null or empty string without calling Gson; Gson throws
     * JsonSyntaxException on malformed JSON.
     */
    public static Mp3Rank fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(json, Mp3Rank.class);
    }

    // 按创建时间倒序，解析失败视为相等
    @Override
    public int compareTo(Mp3Rank mp3Rank) {
        // Builds a new SimpleDateFormat on each call with the pattern yyyy-MM-dd H:mm:ss. When
        // this entry is later than the other it returns -1, so sorting puts it first; when it is
        // earlier it returns 1. A null or unparsable creatTime on either side lands in the catch
        // and returns 0.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
            Date date1 = sdf.parse(creatTime);
            Date date2 = sdf.parse(mp3Rank.creatTime);
            if (date1.before(date2)) {
                return 1;
            } else if (date1.after(date2)) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "Mp3Rank{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", team='" + team + '\'' +
                ", path='" + path + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
