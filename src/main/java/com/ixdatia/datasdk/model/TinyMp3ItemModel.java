/*
 * Describes one music item: its id, name, remote mp3 URL, local file paths for separate audio and
 * lyric files, effect strings per platform, a source label and display state. Plain getters and
 * setters expose each private field with no checks or derived values. Each FROM_TYPE_* constant's
 * value equals its own name, so a stored fromType reads back as that constant's name. Static
 * constants are not part of serialized state; only this class's non-static fields are written when
 * an instance is serialized.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TinyMp3ItemModel extends BaseModel implements Serializable {

//一个文件夹下，可能包含
//yuan.aac 原生的
//ban.aac 伴奏的
//ci.lrc 歌词

    public static final String FROM_TYPE_HOME_ALBUM = "FROM_TYPE_HOME_ALBUM";
    public static final String FROM_TYPE_NOLOGIN_ALBUM = "FROM_TYPE_NOLOGIN_ALBUM";
    public static final String FROM_TYPE_SAMECITY_ALBUM = "FROM_TYPE_SAMECITY_ALBUM";
    public static final String FROM_TYPE_BANNER = "FROM_TYPE_BANNER";
    public static final String FROM_TYPE_CAMERA_H5 = "FROM_TYPE_CAMERA_H5";
    public static final String FROM_TYPE_CAMERA_PUSH = "FROM_TYPE_CAMERA_PUSH";
    public static final String FROM_TYPE_TINYVIDEO_PLAY = "FROM_TYPE_TINYVIDEO_PLAY";
    public static final String FROM_TYPE_MAIN = "FROM_TYPE_MAIN";
    public static final String FROM_TYPE_RECORD_SAME_STYLE = "FROM_TYPE_RECORD_SAME_STYLE";
    public static final String FROM_TYPE_H5 = "FROM_TYPE_H5";
    public static final String FROM_TYPE_PUSH = "FROM_TYPE_PUSH";
    public static final String FROM_TYPE_SPACE_ALBUM = "FROM_TYPE_SPACE_ALBUM";
    public static final String FROM_TYPE_EXAMPLE = "FROM_TYPE_EXAMPLE";
    public static final String FROM_TYPE_TINY = "FROM_TYPE_TINY";
    public static final String FROM_TYPE_SPLASH_AD = "FROM_TYPE_SPLASH_AD";
    public static final String FROM_TYPE_XIUWU = "FROM_TYPE_XIUWU";
    public static final String FROM_TYPE_XIUWU_PAISHE = "FROM_TYPE_XIUWU_PAISHE";
    public static final String FROM_TYPE_XIUWU_ZHADUI = "FROM_TYPE_XIUWU_ZHADUI";
    public static final String FROM_TYPE_XIUWU_LIST = "FROM_TYPE_XIUWU_LIST";
    public static final String FROM_TYPE_PLAY_ZHEDUI = "FROM_TYPE_PLAY_ZHEDUI";
    public static final String FROM_TYPE_MINE_SPACE = "FROM_TYPE_MINE_SPACE";
    public static final String FROM_TYPE_MINE_THEME = "FROM_TYPE_MINE_THEME";
    //消息推送
    public static final String FROM_TYPE_MESSAGE_NEW_DANCE = "FROM_TYPE_MESSAGE_NEW_DANCE";
    public static final String FROM_TYPE_MINE_MEDAL = "FROM_TYPE_MINE_MEDAL";
    public static final String FROM_TYPE_FIRST_SHOOT = "FROM_TYPE_FIRST_SHOOT";
    public static final String FROM_TYPE_TALENT = "FROM_TYPE_TALENT";
    public static final String FROM_TYPE_PROFILE_PAISHE = "FROM_TYPE_PROFILE_PAISHE";
    public static final String FROM_TYPE_PROFILE_FANLI = "FROM_TYPE_PROFILE_FANLI";


    //消息歌曲
    public static final String FROM_TYPE_MESSAGE_FEATURED_MP3 = "FROM_TYPE_MESSAGE_FEATURED_MP3";
    //消息主题
    public static final String FROM_TYPE_MESSAGE_FEATURED_THEME = "FROM_TYPE_MESSAGE_FEATURED_THEME";
    //消息老banner
    public static final String FROM_TYPE_MESSAGE_FEATURED_BANNER = "FROM_TYPE_MESSAGE_FEATURED_BANNER";
    //消息老BannerMp3
    public static final String FROM_TYPE_MESSAGE_FEATURED_BANNER_MP3 = "FROM_TYPE_MESSAGE_FEATURED_BANNER_MP3";
    //消息老BannerTheme
    public static final String FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME = "FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME";
    //消息闪屏歌曲
    public static final String FROM_TYPE_MESSAGE_FEATURED_SPLASH_MP3 = "FROM_TYPE_MESSAGE_FEATURED_SPLASH_MP3";
    //消息闪屏主题
    public static final String FROM_TYPE_MESSAGE_FEATURED_SPLASH_THEME = "FROM_TYPE_MESSAGE_FEATURED_SPLASH_THEME";
    //消息闪屏跳转
    public static final String FROM_TYPE_MESSAGE_FEATURED_SPLASH = "FROM_TYPE_MESSAGE_FEATURED_SPLASH";

    //h5歌曲
    public static final String FROM_TYPE_RECOMMEND_FEATURED_MP3 = "FROM_TYPE_RECOMMEND_FEATURED_MP3";
    //h5主题
    public static final String FROM_TYPE_RECOMMEND_FEATURED_THEME = "FROM_TYPE_RECOMMEND_FEATURED_THEME";


    /**
     * Every FROM_TYPE_MESSAGE_FEATURED_* value starts with this string, so a startsWith test
     * against it matches all of them, while equals matches only this one.
     */
    public static final String FROM_TYPE_MESSAGE_FEATURED = "FROM_TYPE_MESSAGE_FEATURED";
    public static final String FROM_TYPE_ALBUM = "FROM_TYPE_ALBUM";

    private String id;
    private String name;
    private String mp3url;
    /**
     * Starts at 0, so a fresh item reads as not favourited until setIs_fav is called.
     */
    private int is_fav = 0;
    /**
     * Each path field is set on its own; nothing here builds pathYuanChang, pathBanzou or
     * pathLyric from path and the NAME_* suffixes.
     */
    private String path;
    private String pathYuanChang;
    private String pathBanzou;
    private String pathLyric;

    public String getEffect_android() {
        return effect_android;
    }

    public void setEffect_android(String effect_android) {
        this.effect_android = effect_android;
    }

    public String getEffect_ios() {
        return effect_ios;
    }

    public void setEffect_ios(String effect_ios) {
        this.effect_ios = effect_ios;
    }

    /**
     * These fields are declared below the accessors that use them, which Java allows for instance
     * fields. They are Strings and have no link in type to the int TYPE_MUSIC_EFFECT_* codes.
     */
    private String effect_android;
    private String effect_ios;

    private String fromType;   //设置当前数据的类别
    private String showType;//图片没下载完成时显示加载状态的图片
    private String tag;//装歌词、装模式
    /**
     * A plain long with no unit checked or converted here.
     */
    private long duration;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    private String pic;
    private String team;//配乐
    /**
     * Defaults to 0, which matches none of the TYPE_GENRE_* codes (1, 2, 3), so an unset genre
     * falls into no genre branch.
     */
    private int genre;
    /**
     * -1 marks no effect; the other codes are not contiguous (0, 1, 5, 7, 8), so they cannot be
     * used as array indices or checked as a range.
     */
    public static final int TYPE_MUSIC_EFFECT_NONE=-1;
    public static final int TYPE_MUSIC_EFFECT_SMALLROOM=0;
    public static final int TYPE_MUSIC_EFFECT_BATHROOM=8;
    public static final int TYPE_MUSIC_EFFECT_SMALLHALL=1;
    public static final int TYPE_MUSIC_EFFECT_CHURCH=5;
    public static final int TYPE_MUSIC_EFFECT_UNDERCROFT=7;
    /**
     * These genre codes and the NAME_* suffixes below are static but not final, so an assignment
     * anywhere changes them at once for every instance.
     */
    public static  int TYPE_GENRE_MUSIC=1;
    public static  int TYPE_GENRE_ACCOMPANY=2;
    public static  int TYPE_GENRE_ACCOMPANY_LYRIC=3;
    /**
     * Each suffix begins with '/', so appending it to a directory path gives a file inside it,
     * e.g. "/a/b" + NAME_LYRIC gives "/a/b/ci.lrc"; a path that already ends in '/' would give a
     * double slash.
     */
    public  static String NAME_YUAN="/yuan.aac";
    public  static String NAME_BAN="/ban.aac";
    public  static String NAME_LYRIC="/ci.lrc";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getFromType() {
        return fromType;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    /**
     * Accepts any string, including null, not only the FROM_TYPE_* constants.
     */
    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
