package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class BlackList implements Serializable {
    public String id;
    public String avatar;
    public int level;
    public String level_teach;
    public String name;
    public String getId() { return id; }
    public String getAvatar() { return avatar; }
    public int getLevel() { return level; }
    public String getLevel_teach() { return level_teach; }
    public String getName() { return name; }
}
