package com.ixdatia.datasdk.model;

import java.util.List;
import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class QuitSurveyModel implements Serializable {
    public List<ListBean> list;
    public String subtitle;
    public String title;
    public List<ListBean> getList() { return list; }
    public static class ListBean implements Serializable {
        public String id;
        public String name;
    }
}
