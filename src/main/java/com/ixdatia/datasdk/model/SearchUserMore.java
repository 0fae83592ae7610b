package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SearchUserMore extends RecommendFollowModel implements Serializable {
    public int is_follow;
    public String new_content;
    public String user_flower;
    public int user_level;
    public String name;
    public String getUserid() { return userid; }
    public int getIs_follow() { return is_follow; }
    public void setIs_follow(int is_follow) { this.is_follow = is_follow; }
    public String getContent() { return content; }
    public String getNew_content() { return new_content; }
    public String getUser_flower() { return user_flower; }
    public int getUser_level() { return user_level; }
    public String getName() { return name; }
    public String getRecsid() { return recsid; }
    public String getStrategyid() { return strategyid; }
    public String getTitle() { return title; }
}
