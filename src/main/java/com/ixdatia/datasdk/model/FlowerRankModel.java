package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class FlowerRankModel implements Serializable {
    public String num;
    public String uid;
    public String name;
    public String avatar;
    public String getNum() { return num; }
    public String getUid() { return uid; }
    public void setNum(String num) { this.num = num; }
}
