package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class ReCommentModel implements Serializable {
    public String avatar;
    public String name;
    public String recontent;
    public String content;
    public String time;
    public String vid;
    public String level;
    public String rename;
    public int hot;
    public int cid;
    public int uid;
    public String praise;
    public String getAvatar() { return avatar; }
    public String getName() { return name; }
    public String getRecontent() { return recontent; }
    public String getContent() { return content; }
    public String getTime() { return time; }
    public String getVid() { return vid; }
    public String getLevel() { return level; }
    public String getRename() { return rename; }
    public int getHot() { return hot; }
    public int getCid() { return cid; }
    public int getUid() { return uid; }
    public String getPraise() { return praise; }
}
