package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class UserModel implements Serializable {
    public String name;
    public String id;
    public int is_follow;
    public String avatar;
    public int fans_num;
    public int follow_num;
    public String keyword;
    public int level;
    public String level_teach;
    public String city;
    public String province;
    public String sign;
    public String getName() { return name; }
    public String getId() { return id; }
    public void setName(String name) { this.name = name; }
    public void setId(String id) { this.id = id; }
    public int getIs_follow() { return is_follow; }
    public String getAvatar() { return avatar; }
    public int getFans_num() { return fans_num; }
    public int getFollow_num() { return follow_num; }
    public String getKeyword() { return keyword; }
    public int getLevel() { return level; }
    public String getLevel_teach() { return level_teach; }
    public String getCity() { return city; }
    public String getProvince() { return province; }
    public String getSign() { return sign; }
}
