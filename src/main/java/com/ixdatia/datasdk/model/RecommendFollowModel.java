package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class RecommendFollowModel implements Serializable {
    public String userid;
    public String avatar;
    public String title;
    public boolean hasFollow;
    public boolean uiChecked;
    public String content;
    public String type;
    public String recsid;
    public String strategyid;
    public String getUserid() { return userid; }
    public String getAvatar() { return avatar; }
    public String getTitle() { return title; }
    public boolean isHasFollow() { return hasFollow; }
    public void setHasFollow(boolean hasFollow) { this.hasFollow = hasFollow; }
    public void setUiChecked(boolean uiChecked) { this.uiChecked = uiChecked; }
    public String getContent() { return content; }
    public boolean isUiChecked() { return uiChecked; }
    public String getType() { return type; }
    public String getRecsid() { return recsid; }
    public String getStrategyid() { return strategyid; }
}
