package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class ActiveModel implements Serializable {
    public String id;
    public String name;
    public String type;
    public String title;
    public String val;
    public String pic;
    public String show_url;
    public String suffix;
    public String tag;
    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public String getVal() { return val; }
    public String getPic() { return pic; }
    public String getShow_url() { return show_url; }
    public String getSuffix() { return suffix; }
    public String getTag() { return tag; }
}
