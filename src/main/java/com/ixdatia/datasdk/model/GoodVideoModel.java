package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class GoodVideoModel implements Serializable {
    public String good_total;
    public String getGood_total() { return good_total; }
}
