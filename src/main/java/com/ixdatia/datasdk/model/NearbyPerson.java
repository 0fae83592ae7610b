package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class NearbyPerson implements Serializable {
    public int is_follow;
    public String uid;
    public String avatar;
    public String name;
    public String distance;
    public void setIs_follow(int is_follow) { this.is_follow = is_follow; }
    public int getIs_follow() { return is_follow; }
    public String getUid() { return uid; }
    public String getAvatar() { return avatar; }
    public String getName() { return name; }
    public String getDistance() { return distance; }
}
