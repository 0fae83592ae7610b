package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class Medal implements Serializable {
    public String icon;
    public String getIcon() { return icon; }
}
