package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class VideoRankModel implements Serializable {
    public String region;
    public String rank;
    public String url;
    public String getRegion() { return region; }
    public String getRank() { return rank; }
    public String getUrl() { return url; }
}
