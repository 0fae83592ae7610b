package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TopicModel implements Serializable {
    public String jid;
    public String uid;
    public String description;
    public String title;
    public int textState;
    public String comment_total;
    public String is_good;
    public String isfollow;
    public String picture;
    public String tid;
    public int level;
    public String share_url;
    public String getJid() { return jid; }
    public String getUid() { return uid; }
    public String getDescription() { return description; }
    public String getTitle() { return title; }
    public void setTextState(int textState) { this.textState = textState; }
    public String getComment_total() { return comment_total; }
    public String getIs_good() { return is_good; }
    public String getIsfollow() { return isfollow; }
    public String getPicture() { return picture; }
    public String getTid() { return tid; }
    public int getLevel() { return level; }
    public String getShare_url() { return share_url; }
}
