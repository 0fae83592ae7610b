package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class VideoSectionModel implements Serializable {
    public String start_time;
    public String end_time;
    public String describe;
    public String getStart_time() { return start_time; }
    public String getEnd_time() { return end_time; }
}
