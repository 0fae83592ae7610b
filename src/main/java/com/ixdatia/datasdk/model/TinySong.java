package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TinySong implements Serializable {
    public String id;
    public String name;
    public String default_pic;
    public String checked_pic;
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public String getId() { return id; }
    public String getName() { return name; }
    public String getDefault_pic() { return default_pic; }
    public String getChecked_pic() { return checked_pic; }
}
