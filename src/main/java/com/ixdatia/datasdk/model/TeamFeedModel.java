package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class TeamFeedModel implements Serializable {
    public String id;
    public String uid;
    public String name;
    public String avatar;
    public String addtime;
    public List<String> pics;
}
