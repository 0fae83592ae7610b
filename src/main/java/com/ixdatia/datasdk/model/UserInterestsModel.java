package com.ixdatia.datasdk.model;

import java.util.List;
import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class UserInterestsModel implements Serializable {
    public int is_radio;
    public List<ListBean> list;
    public String name;
    public static class ListBean implements Serializable {
        public String title;
        public String subtitle;
        public boolean selected;
        public String tag_id;
        public String tag_name;
        public String tag_id_name;
    }
}
