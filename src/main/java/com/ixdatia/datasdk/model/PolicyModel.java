package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class PolicyModel implements Serializable {
    public String video_uniqid;
    public int cdn;
    public String datas;
    public String uptoken;
    public String getVideo_uniqid() { return video_uniqid; }
    public int getCdn() { return cdn; }
    public void setVideo_uniqid(String video_uniqid) { this.video_uniqid = video_uniqid; }
    public String getDatas() { return datas; }
    public String getUptoken() { return uptoken; }
}
