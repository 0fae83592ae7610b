package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class ReportModel implements Serializable {
    public String desc;
    public String getDesc() { return desc; }
    public String id;
    public String getId() { return id; }
}
