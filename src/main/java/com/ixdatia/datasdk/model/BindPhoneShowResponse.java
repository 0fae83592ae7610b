package com.ixdatia.datasdk.model;

import java.io.Serializable;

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
    }
}
