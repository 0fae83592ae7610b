package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SquareHotModel implements Serializable {
    public String banner;
    public String list;
    public String getBanner() { return banner; }
    public String getList() { return list; }
}
