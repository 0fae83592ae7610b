package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class OnlineUser implements Serializable {
    public String h;
    public String name;
    public String uid;
    public String r;
    public String level;
    public int gold_coin;
}
