package com.bokecc.dance.models;

import java.io.Serializable;

/** Whom the flowers go to: the video (vid, type) or the user (uid), with the name and avatar shown. */
public class SendMuchFlowerModel implements Serializable {
    private String vid;
    private String uid;
    private String title;
    private String avatar;
    private int videoType;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
