package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TeamShareInfo implements Serializable {
    public String play_share;
    public String share_list;
    public String isInitialized;
    public String getPlay_share() { return play_share; }
    public String getShare_list() { return share_list; }
    public static class ShareListBean implements Serializable {}
}
