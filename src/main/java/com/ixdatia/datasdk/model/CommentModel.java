package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class CommentModel implements Serializable {
    public String cid;
    public String uid;
    public String praise;
    public String name;
    public String avatar;
    public String level;
    public String recontent;
    public String time;
    public String type;
    public String content;
    public int hot;
    public int goods_medal;
    public boolean isShowHeader;
    public int lite_medal;
    public int totalNum;
    public int is_praise;
    public List<CommentTagModel> tags;
    public String getCid() { return cid; }
    public String getUid() { return uid; }
    public String getPraise() { return praise; }
    public String getName() { return name; }
    public String getAvatar() { return avatar; }
    public String getLevel() { return level; }
    public String getRecontent() { return recontent; }
    public String getTime() { return time; }
    public String getType() { return type; }
    public void setPraise(String praise) { this.praise = praise; }
    public String getContent() { return content; }
    public int getHot() { return hot; }
    public static class CommentTagModel implements Serializable {
        public String event;
        public String url;
        public String pic;
    }
    public void setLevel(String level) { this.level = level; }
    public void setName(String name) { this.name = name; }
    public String rename;
    public String getRename() { return rename; }
}
