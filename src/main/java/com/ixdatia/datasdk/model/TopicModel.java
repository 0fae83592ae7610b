package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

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
    public ArrayList<String> picture;
    public String tid;
    public String level;
    public String share_url;
    public String getJid() { return jid; }
    public String getUid() { return uid; }
    public String getDescription() { return description; }
    public String getTitle() { return title; }
    public void setTextState(int textState) { this.textState = textState; }
    public String getComment_total() { return comment_total; }
    public String getIs_good() { return is_good; }
    public String getIsfollow() { return isfollow; }
    public ArrayList<String> getPicture() { return picture; }
    public String getTid() { return tid; }
    public String getLevel() { return level; }
    public String getShare_url() { return share_url; }
    public ArrayList<String> thumbnail;
    public String avatar;
    public String name;
    public String creattime;
    public String good_total;
    public String share_pic;
    public String vice_title;
    public String is_title;
    public ArrayList<String> getThumbnail() { return thumbnail; }
    public String getAvatar() { return avatar; }
    public String getName() { return name; }
    public String getCreattime() { return creattime; }
    public String getGood_total() { return good_total; }
    public void setGood_total(String good_total) { this.good_total = good_total; }
    public int getTextState() { return textState; }
    public String getShare_pic() { return share_pic; }
    public String getVice_title() { return vice_title; }
    public String getIs_title() { return is_title; }
    public void setComment_total(String comment_total) { this.comment_total = comment_total; }
    public void setIs_good(String is_good) { this.is_good = is_good; }
    public void setIsfollow(String isfollow) { this.isfollow = isfollow; }
    public void setJid(String jid) { this.jid = jid; }
    public void setTid(String tid) { this.tid = tid; }
    public void setTitle(String title) { this.title = title; }
}
