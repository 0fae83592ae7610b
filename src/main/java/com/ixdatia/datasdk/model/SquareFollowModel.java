package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class SquareFollowModel implements Serializable {
    public List<RecommendFollowModel> follow_list;
    public List<TopicModel> list;
    public List<RecommendFollowModel> getFollow_list() { return follow_list; }
    public List<TopicModel> getList() { return list; }
}
