package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class DaRenSpaceInfoModel implements Serializable {
    public static class ListBean implements Serializable {
        public String title;
        public String pic;
        public String pv;
        public String url;
        public String created_at;
        public int is_share;
        public String getTitle() { return title; }
        public String getPic() { return pic; }
        public String getPv() { return pv; }
        public String getUrl() { return url; }
        public String getCreated_at() { return created_at; }
        public int getIs_share() { return is_share; }
    }
    public String info;
    public String info_title;
    public String list_title;
    public List<ListBean> list;
    public String getInfo() { return info; }
    public String getInfo_title() { return info_title; }
    public String getList_title() { return list_title; }
    public List<ListBean> getList() { return list; }
}
