package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class SquareHotModel implements Serializable {
    public List<Recommend> banner;
    public List<TopicModel> list;
    public List<Recommend> getBanner() { return banner; }
    public List<TopicModel> getList() { return list; }
}
