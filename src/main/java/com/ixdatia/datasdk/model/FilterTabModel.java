package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class FilterTabModel implements Serializable {
    public String category_id;
    public String button_title;
    public String category_name;
    public String videourl;
    public FilterTabModel(String category_id, String category_name) {
        this.category_id = category_id;
        this.category_name = category_name;
    }
    public String getCategory_id() { return category_id; }
    public String getButton_title() { return button_title; }
    public String getCategory_name() { return category_name; }
    public String getVideourl() { return videourl; }
}
