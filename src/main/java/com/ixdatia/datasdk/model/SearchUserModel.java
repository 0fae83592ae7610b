package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SearchUserModel implements Serializable {
    public String uid;
    public String avatar;
    public String new_content;
    public String user_flower;
    public int user_level;
    public int is_follow;
    public String name;
    public String getUid() { return uid; }
    public String getAvatar() { return avatar; }
    public String getNew_content() { return new_content; }
    public String getUser_flower() { return user_flower; }
    public int getUser_level() { return user_level; }
    public void setIs_follow(int is_follow) { this.is_follow = is_follow; }
    public int getIs_follow() { return is_follow; }
    public String getName() { return name; }
}
