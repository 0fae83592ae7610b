/*
 * Holds one page of a fan-club list: flower count, gift name, page number and the creator entries,
 * through getters and setters.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

/**
 * 达人粉丝团实体类  DaRenFollowedModel  [self]
 */
public class DaRenFollowedModel {
    /**
     * The flower count is kept as a String, not a number.
     */
    private String flower_num;
    private String gift_name;
    private int page;
    private List<DaRenSearchModel> list ;

    public String getFlower_num() {
        return flower_num;
    }

    public void setFlower_num(String flower_num) {
        this.flower_num = flower_num;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * This returns the stored list itself, not a copy, so changes made through it show in this
     * model. It is null until set.
     */
    public List<DaRenSearchModel> getList() {
        return list;
    }

    public void setList(List<DaRenSearchModel> list) {
        this.list = list;
    }



}
