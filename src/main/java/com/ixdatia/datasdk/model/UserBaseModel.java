package com.ixdatia.datasdk.model;

import java.util.List;
import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class UserBaseModel implements Serializable {
    public String lite_genre;
    public String lite_mp3_name;
    public String lite_mp3_people;
    public String lite_mp3_team;
    public String lite_mp3_url;
    public List<User> users;
    public String getLite_genre() { return lite_genre; }
    public String getLite_mp3_name() { return lite_mp3_name; }
    public String getLite_mp3_people() { return lite_mp3_people; }
    public String getLite_mp3_team() { return lite_mp3_team; }
    public String getLite_mp3_url() { return lite_mp3_url; }
    public List<User> getUsers() { return users; }
    public static class User implements Serializable {
        public String id;
        public String avatar;
        public String getId() { return id; }
        public String getAvatar() { return avatar; }
    }
}
