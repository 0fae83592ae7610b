package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class LocalPushModel implements Serializable {
    public String vid;
    public String content;
    public String job_id;
    public String title;
    public String type;
    public String getVid() { return vid; }
    public String getContent() { return content; }
    public String getJob_id() { return job_id; }
    public String getTitle() { return title; }
    public String getType() { return type; }
    public String push_time;
    public String start_time;
    public String end_time;
    public String getPush_time() { return push_time; }
    public String getStart_time() { return start_time; }
    public String getEnd_time() { return end_time; }
}
