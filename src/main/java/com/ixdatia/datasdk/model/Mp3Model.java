/*
 * Describes one song or backing track: remote mp3 and aac urls with their md5 values, favourite
 * and genre flags, and local paths to the current file, the original vocal, the backing track and
 * the lyric. getUrl and getUrlMd5 pick the aac fields over the mp3 ones whenever aacurl is set.
 * getMp3FileNameByUrl uses the same rule to build a local file name. The two convert methods copy
 * fields from TinyMp3ItemModel or Mp3Rank into a new instance.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class Mp3Model implements Serializable {

    /**
     * File names that each begin with a slash; these and the genre codes below are public static
     * and not final.
     */
    public static String NAME_BAN = "/ban.aac"; //伴奏
    public static String NAME_LYRIC = "/ci.lrc"; //歌词
    public static String NAME_YUAN = "/yuan.aac"; //原唱
    public static int TYPE_GENRE_MUSIC = 1;
    public static int TYPE_GENRE_ACCOMPANY = 2;
    public static int TYPE_GENRE_ACCOMPANY_LYRIC = 3;

    private String id;

    private String name;

    private String mp3url;

    private String aacurl;

    private String team;

    private String effect_android;

    private String tag;

    private String path; // 当前文件路径

    private String pathYuanChang; //原唱文件路径

    private String pathBanzou; //伴奏文件路径

    private String pathLyric; //歌词文件路径

    private int is_fav = 0;// 是否收藏，0未收藏，1是已收藏
    private int genre;//genre类型  1视频音乐 2伴奏 3伴奏歌词

    /**
     * Read by getUrlMd5 and getMp3FileNameByUrl together with the url of the same format.
     */
    public String mp3url_md5;
    public String aacurl_md5;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMp3url() {
        return mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    public String getAacurl() {
        return aacurl;
    }

    public void setAacurl(String aacurl) {
        this.aacurl = aacurl;
    }

    /**
     * Checks mp3url, then aacurl, so aacurl wins when both are set; for example, mp3url "a.mp3"
     * with aacurl "b.aac" returns "b.aac", and neither set returns "".
     */
    public String getUrl() {
        String url = "";
        if (!TextUtils.isEmpty(mp3url)) {
            url = mp3url;
        }
        if (!TextUtils.isEmpty(aacurl)) {
            url = aacurl;
        }
        return url;
    }

    /**
     * Uses the same precedence as getUrl but tests the url fields, not the md5 ones, so it returns
     * null when the chosen url has no md5.
     */
    public String getUrlMd5() {
        String md5 = "";
        if (!TextUtils.isEmpty(mp3url)) {
            md5 = mp3url_md5;
        }
        if (!TextUtils.isEmpty(aacurl)) {
            md5 = aacurl_md5;
        }
        return md5;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getEffect_android() {
        return effect_android;
    }

    public void setEffect_android(String effect_android) {
        this.effect_android = effect_android;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public int getGenre() {
        return genre;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    public String getPathYuanChang() {
        return pathYuanChang;
    }

    public void setPathYuanChang(String pathYuanChang) {
        this.pathYuanChang = pathYuanChang;
    }

    public String getPathBanzou() {
        return pathBanzou;
    }

    public void setPathBanzou(String pathBanzou) {
        this.pathBanzou = pathBanzou;
    }

    public String getPathLyric() {
        return pathLyric;
    }

    public void setPathLyric(String pathLyric) {
        this.pathLyric = pathLyric;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Copies id, name, mp3url, effect, favourite flag, team, genre and the four paths; aacurl, tag
     * and both md5 fields keep their defaults.
     */
    public static Mp3Model convert(TinyMp3ItemModel mp3ItemModel) {
        Mp3Model model = new Mp3Model();
        model.setId(mp3ItemModel.getId());
        model.setName(mp3ItemModel.getName());
        model.setMp3url(mp3ItemModel.getMp3url());
        model.setEffect_android(mp3ItemModel.getEffect_android());
        model.setIs_fav(mp3ItemModel.getIs_fav());
        model.setTeam(mp3ItemModel.getTeam());
        model.setGenre(mp3ItemModel.getGenre());
        model.setPath(mp3ItemModel.getPath());
        model.setPathBanzou(mp3ItemModel.getPathBanzou());
        model.setPathLyric(mp3ItemModel.getPathLyric());
        model.setPathYuanChang(mp3ItemModel.getPathYuanChang());
        return model;
    }

    /**
     * Copies only id, team, name, mp3url and path; genre and is_fav stay 0.
     */
    public static Mp3Model convert(Mp3Rank mp3Rank) {
        Mp3Model model = new Mp3Model();
        model.setId(mp3Rank.id);
        model.setTeam(mp3Rank.team);
        model.setName(mp3Rank.name);

        model.setMp3url(mp3Rank.mp3url);
        model.setPath(mp3Rank.path);
        return model;
    }

    /**
     * Builds id_name_team_md5 plus an extension from whichever url wins, aac over mp3 as in
     * getUrl. Underscores are stripped from name and team so they cannot be confused with the
     * separators. team and md5 are skipped when empty. For example, id "7", name "a_b", team "t"
     * and aacurl set with md5 "m" give "7_ab_t_m.aac"; with no md5 the result is "7_ab_t_.aac".
     * With neither url set the result is the empty string.
     */
    public static String getMp3FileNameByUrl(Mp3Model model) {
        StringBuffer stringBuffer = new StringBuffer();
        String url = "";
        String md5 = "";
        String temp = "";
        if (!TextUtils.isEmpty(model.getMp3url())) {
            url = model.getMp3url();
            md5 = model.mp3url_md5;
            temp = ".mp3";
        }

        if (!TextUtils.isEmpty(model.getAacurl())) {
            url = model.getAacurl();
            md5 = model.aacurl_md5;
            temp = ".aac";
        }

        if (!TextUtils.isEmpty(url)) {
            // mp3id_name_team_md5
            stringBuffer.append(model.getId()).append("_").append(model.getName().replace("_", "")).append("_");
            if (!TextUtils.isEmpty(model.getTeam())) {
                stringBuffer.append(model.getTeam().replace("_", "")).append("_");
            }
            if (!TextUtils.isEmpty(md5)) {
                stringBuffer.append(md5);
            }
            stringBuffer.append(temp);
        }
        // Logs the built name at debug level with an empty tag.
        Log.d("", "getMp3FileNameByUrl: --- " + stringBuffer.toString());
        return stringBuffer.toString();
    }
}
