package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class DanceActiveTemplate implements Serializable {
    public Theme theme;
    public Mp3 mp3;
    public String activeid;
    public String title;
    public String toppic;
    public String val;
    public String descs;
    public String num;
    public String share_url;
    public Theme getTheme() { return theme; }
    public Mp3 getMp3() { return mp3; }
    public String getActiveid() { return activeid; }
    public String getTitle() { return title; }
    public String getToppic() { return toppic; }
    public String getVal() { return val; }
    public String getDescs() { return descs; }
    public String getNum() { return num; }
    public String getShare_url() { return share_url; }
    public static class Mp3 implements Serializable {
        public String id;
        public String name;
        public String mp3url;
        public String team;
        public String getId() { return id; }
        public String getName() { return name; }
        public String getMp3url() { return mp3url; }
        public String getTeam() { return team; }
    }
    public static class Theme implements Serializable {
        public String id;
        public String pic;
        public String theme_url;
        public String addtime;
        public String type;
        public String corner;
        public String getId() { return id; }
        public String getPic() { return pic; }
        public String getTheme_url() { return theme_url; }
        public String getAddtime() { return addtime; }
        public String getType() { return type; }
        public String getCorner() { return corner; }
    }
}
