package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class ReleaseInfo implements Serializable {
    public String md5;
    public String version;
    public String url;
    public int force;
    public String info;
    public String newVersion;
}
