package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class UploadVideoOkModel implements Serializable {
    public static UploadVideoOkModel fromJson(String json) { return com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper.getInstance().fromJson(json, UploadVideoOkModel.class); }
    public static class ShareBean implements Serializable {
        public String share_pic;
        public String page;
        public String meta_name;
    }
}
