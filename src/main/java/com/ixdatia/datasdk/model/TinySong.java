package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TinySong implements Serializable {
    public String id;
    public String name;
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
}
