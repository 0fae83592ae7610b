package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class RegModel implements Serializable {
    public String isreg;
    public String getIsreg() { return isreg; }
}
