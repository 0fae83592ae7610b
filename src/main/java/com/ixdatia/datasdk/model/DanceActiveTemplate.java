package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class DanceActiveTemplate implements Serializable {
    public String theme;
    public Mp3 mp3;
    public String activeid;
    public String title;
    public String toppic;
    public String val;
    public String descs;
    public String num;
    public String share_url;
    public String getTheme() { return theme; }
    public Mp3 getMp3() { return mp3; }
    public String getActiveid() { return activeid; }
    public String getTitle() { return title; }
    public String getToppic() { return toppic; }
    public String getVal() { return val; }
    public String getDescs() { return descs; }
    public String getNum() { return num; }
    public String getShare_url() { return share_url; }
    public static class Mp3 implements Serializable {}
}
