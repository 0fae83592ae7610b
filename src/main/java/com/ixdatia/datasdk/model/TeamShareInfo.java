package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TeamShareInfo implements Serializable {
    public PlayShare play_share;
    public ShareListBean share_list;
    public String isInitialized;
    public PlayShare getPlay_share() { return play_share; }
    public ShareListBean getShare_list() { return share_list; }
    public static class PlayShare implements Serializable {
        public String page;
        public String meta_name;
        public String getPage() { return page; }
        public String getMeta_name() { return meta_name; }
    }
    public static class ShareListBean implements Serializable {
        public TeamBean team;
        public ShowBean show;
        public TeamBean getTeam() { return team; }
        public static class TeamBean implements Serializable {
            public String share_title;
            public String share_pic;
            public String getShare_title() { return share_title; }
            public String getShare_pic() { return share_pic; }
        }
        public static class ShowBean implements Serializable {
            public String share_title;
        }
    }
}
