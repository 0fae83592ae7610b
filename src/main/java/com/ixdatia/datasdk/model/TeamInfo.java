package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class TeamInfo implements Serializable {
    public String teamid;
    public String name;
    public String total_user;
    public String address;
    public String is_admin;
    public String last_num;
    public String share_url;
    public String is_member;
    public List<Members> members;
    public String photo;
    public String avatar;
    public String self_teamid;
    public boolean isPadding;
    public String city_ranking;
    public String status;
    public String week_active;
    public String id;
    public String uid;
    public String username;
    public String team_name;
    public String verify_message;
    public String uptime;
    public String issign;
    public String is_user_medal;
    public String pic;
}
