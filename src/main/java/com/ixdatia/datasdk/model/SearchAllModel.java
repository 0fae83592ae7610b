/*
 * Result of a combined search, built on BaseModel: matched users, videos, expert cards, tag chips,
 * related hot searches and a text to show when nothing is found. Getters and setters hand over the
 * list references as they are, without copying, and every field is null until set.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class SearchAllModel extends BaseModel {
    private List<SearchUserModel> user;
    private List<VideoModel> video;
    /**
     * Uses the same SearchUserModel type as user, so one user-row renderer can show both lists.
     */
    private List<SearchUserModel> daren_data_card; // 达人卡片列表
    // 标签列表
    private List<SearchSelectTagModel> tags;
    // 热搜列表
    private List<SearchHotModel> related_search;
    // 空数据提示
    private String null_title;

    public List<SearchUserModel> getUser() {
        return user;
    }

    public void setUser(List<SearchUserModel> user) {
        this.user = user;
    }

    public List<VideoModel> getVideo() {
        return video;
    }

    public void setVideo(List<VideoModel> video) {
        this.video = video;
    }

    public List<SearchUserModel> getDaren_data_card() {
        return daren_data_card;
    }

    public void setDaren_data_card(List<SearchUserModel> daren_data_card) {
        this.daren_data_card = daren_data_card;
    }

    public List<SearchSelectTagModel> getTags() {
        return tags;
    }

    public void setTags(List<SearchSelectTagModel> tags) {
        this.tags = tags;
    }

    public List<SearchHotModel> getRelated_search() {
        return related_search;
    }

    public void setRelated_search(List<SearchHotModel> related_search) {
        this.related_search = related_search;
    }

    public String getNull_title() {
        return null_title;
    }

    public void setNull_title(String null_title) {
        this.null_title = null_title;
    }
}
