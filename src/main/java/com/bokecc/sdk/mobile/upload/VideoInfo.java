package com.bokecc.sdk.mobile.upload;

/**
 * One video to upload: what the user gave (file, title, tag, description, cover, activity, music),
 * what the upload keeps for resuming (file name and size, md5, server, service and encode type,
 * priority, creation time, upload-or-resume mark) and the upload token and video id the server
 * handed out. All values are kept as text, as they are stored. Set before an upload starts and
 * not stored: the account, the address told when the upload ends and two upload flags.
 */
public class VideoInfo {
    private String videoId;
    private String title;
    private String tag;
    private String description;
    private String path;
    private String coverPath;
    private String activeId;
    private String mp3Id;
    private String newTitle;
    private String fileName;
    private String fileByteSize;
    private String md5;
    private String server;
    private String serviceType;
    private String encodeType;
    private String priority;
    private String createTime;
    private String uploadOrResume;
    private String uptoken;
    private String videoUniqid;
    private String userId;
    private String notifyUrl;
    private int notify;
    private int transcode;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getMp3Id() {
        return mp3Id;
    }

    public void setMp3Id(String mp3Id) {
        this.mp3Id = mp3Id;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileByteSize() {
        return fileByteSize;
    }

    public void setFileByteSize(String fileByteSize) {
        this.fileByteSize = fileByteSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUploadOrResume() {
        return uploadOrResume;
    }

    public void setUploadOrResume(String uploadOrResume) {
        this.uploadOrResume = uploadOrResume;
    }

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }

    public String getVideoUniqid() {
        return videoUniqid;
    }

    public void setVideoUniqid(String videoUniqid) {
        this.videoUniqid = videoUniqid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public void setTranscode(int transcode) {
        this.transcode = transcode;
    }
}
