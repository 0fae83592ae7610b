package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TopicListModel implements Serializable {
    public String tid;
    public String avatar_big;
    public String description;
    public String join_num;
    public String title;
    public String getTid() { return tid; }
    public String getAvatar_big() { return avatar_big; }
    public String getDescription() { return description; }
    public String getJoin_num() { return join_num; }
    public String getTitle() { return title; }
}
