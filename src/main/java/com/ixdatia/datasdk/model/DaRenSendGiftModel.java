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
}
