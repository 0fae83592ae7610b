package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class DaRenSendGiftModel implements Serializable {
    public int ling;
    public String url;
    public int getLing() { return ling; }
    public String getUrl() { return url; }
    public String gift;
    public String name1;
    public String name2;
    public DaRenVideoModel daren;
    public String getGift() { return gift; }
    public String getName1() { return name1; }
    public String getName2() { return name2; }
    public DaRenVideoModel getDaren() { return daren; }
}
