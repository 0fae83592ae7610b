package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SearchUserMore implements Serializable {
    public String userid;
    public String is_follow;
    public String content;
    public String new_content;
    public String user_flower;
    public String user_level;
    public String name;
    public String recsid;
    public String strategyid;
    public String title;
    public String getUserid() { return userid; }
    public String getIs_follow() { return is_follow; }
    public void setIs_follow(String is_follow) { this.is_follow = is_follow; }
    public String getContent() { return content; }
    public String getNew_content() { return new_content; }
    public String getUser_flower() { return user_flower; }
    public String getUser_level() { return user_level; }
    public String getName() { return name; }
    public String getRecsid() { return recsid; }
    public String getStrategyid() { return strategyid; }
    public String getTitle() { return title; }
}
