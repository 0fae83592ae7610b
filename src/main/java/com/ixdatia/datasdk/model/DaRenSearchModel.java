package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class DaRenSearchModel implements Serializable {
    public String uid;
    public String name;
    public String avatar;
    public String content;
    public int is_follow;
    public String getUid() { return uid; }
    public String getName() { return name; }
    public String getAvatar() { return avatar; }
    public String getContent() { return content; }
    public int getIs_follow() { return is_follow; }
    public void setIs_follow(int is_follow) { this.is_follow = is_follow; }
}
