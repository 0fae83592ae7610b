package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class BindPhoneShowResponse implements Serializable {
    public static class LocalUser implements Serializable {
        public String name;
        public String avatar;
        public String sign;
        public String video_num;
        public String getName() { return name; }
        public String getAvatar() { return avatar; }
        public String getSign() { return sign; }
        public String getVideo_num() { return video_num; }
        public String uid;
        public String type;
        public String getUid() { return uid; }
        public String getType() { return type; }
    }
    public List<LocalUser> user_list;
    public List<LocalUser> getUser_list() { return user_list; }
}
