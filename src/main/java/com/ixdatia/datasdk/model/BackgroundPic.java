package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class BackgroundPic implements Serializable {
    public String id;
    public String addtime;
    public String corner;
    public String pic;
    public String theme_url;
    public String type;
    public String getId() { return id; }
    public void setAddtime(String addtime) { this.addtime = addtime; }
    public void setCorner(String corner) { this.corner = corner; }
    public void setId(String id) { this.id = id; }
    public void setPic(String pic) { this.pic = pic; }
    public void setTheme_url(String theme_url) { this.theme_url = theme_url; }
    public void setType(String type) { this.type = type; }
}
