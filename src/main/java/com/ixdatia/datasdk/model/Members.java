package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class Members implements Serializable {
    public String name;
    public String id;
    public boolean isAt;
    public String avatar;
    public String is_follow;
    public int level;
    public String level_teach;
    public int type;
    public String sign;
    public static java.util.List<Members> fromJsonArray(String json) { return com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper.getInstance().fromJsonArray(json, Members.class); }
    public String getName() { return name; }
    public String getId() { return id; }
}
