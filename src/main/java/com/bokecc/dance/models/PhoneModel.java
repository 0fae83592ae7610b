package com.bokecc.dance.models;

import java.io.Serializable;

/**
 * A phone contact matched against the users: type 1 is a user (id, name, avatar, levels, whether
 * followed), otherwise only the contact (raw_name, phone) to invite.
 */
public class PhoneModel implements Serializable {
    public String id;
    public int type;
    public String name;
    public String raw_name;
    public String phone;
    public String avatar;
    public String level;
    public int level_teach;
    public String is_follow;
}
