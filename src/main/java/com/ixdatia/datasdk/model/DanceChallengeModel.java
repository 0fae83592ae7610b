package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class DanceChallengeModel implements Serializable {
    public String level;
    public String mp3_id;
    public String mp3_name;
    public ReportInfo reportInfo;
    public String score;
    public String vid;
    public String getLevel() { return level; }
    public String getMp3_id() { return mp3_id; }
    public String getMp3_name() { return mp3_name; }
    public ReportInfo getReportInfo() { return reportInfo; }
    public String getScore() { return score; }
    public String getVid() { return vid; }
    public static DanceChallengeModel fromJson(String json) { return com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper.getInstance().fromJson(json, DanceChallengeModel.class); }
    public static class ReportInfo implements Serializable {}
}
