/*
 * Holds a filter list response: a default category id, the category tabs and the flat props list
 * of FilterModel items. Fields have plain getters and setters with no checks, so either list is
 * null when the source leaves it out.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class FilterListModel {
    String default_category_id;
    List<FilterTabModel> category_list;
    List<FilterModel> props_list;

    public String getDefault_category_id() {
        return default_category_id;
    }

    public void setDefault_category_id(String default_category_id) {
        this.default_category_id = default_category_id;
    }

    public List<FilterTabModel> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(List<FilterTabModel> category_list) {
        this.category_list = category_list;
    }

    public List<FilterModel> getProps_list() {
        return props_list;
    }

    public void setProps_list(List<FilterModel> props_list) {
        this.props_list = props_list;
    }
}
