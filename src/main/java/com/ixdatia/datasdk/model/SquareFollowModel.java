package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SquareFollowModel implements Serializable {
    public String follow_list;
    public String list;
    public String getFollow_list() { return follow_list; }
    public String getList() { return list; }
}
