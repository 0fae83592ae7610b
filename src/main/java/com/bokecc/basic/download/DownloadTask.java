package com.bokecc.basic.download;

import java.io.Serializable;

/**
 * One file download: the url, the directory (ending in "/") and file name it is saved under, its
 * title, and for videos the CC video fields. Audio (mp3) tasks use fileId and teamName instead.
 * The other getters are the names callers use for the same fields.
 */
public class DownloadTask implements Serializable {

    private String url;
    private String filePath;
    private String fileName;
    private String title;
    private String thumbnail;
    private String fileId;
    private String teamName;
    private String videoVid;
    private String videoUrl;
    private String videoUserKey;
    private String videoSetId;
    private String definition;
    private String createTime;

    private DownloadState state = DownloadState.INITIALIZE;
    private long totalSize;
    private long finishedSize;
    private int progress;
    private int maxProgress = 100;
    private int speed;
    private int costTime;
    /** Built with the video fields; kept in the database's "download" table. */
    private boolean video;

    /** Selection in the download list's edit mode: 1 selected, 0 not. */
    public int selectState;

    public DownloadTask() {
    }

    /** An audio (or other plain file) task. */
    public DownloadTask(String url, String filePath, String fileName, String title, String thumbnail,
                        String fileId, String teamName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.thumbnail = thumbnail;
        this.fileId = fileId;
        this.teamName = teamName;
    }

    /** A video task. */
    public DownloadTask(String url, String filePath, String fileName, String title, String thumbnail,
                        String videoVid, String videoUrl, String videoUserKey, String videoSetId,
                        String definition, String createTime) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.thumbnail = thumbnail;
        this.videoVid = videoVid;
        this.videoUrl = videoUrl;
        this.videoUserKey = videoUserKey;
        this.videoSetId = videoSetId;
        this.definition = definition;
        this.createTime = createTime;
        this.video = true;
    }

    boolean isVideo() {
        return video;
    }

    void setVideo(boolean video) {
        this.video = video;
    }

    // ---- url ----

    public String getUrl() {
        return url;
    }

    public String getMp3Url() {
        return url;
    }

    // ---- directory ----

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSavePath() {
        return filePath;
    }

    public String getDirPath() {
        return filePath;
    }

    public String getFileDir() {
        return filePath;
    }

    public String getDir() {
        return filePath;
    }

    public String getDirectory() {
        return filePath;
    }

    // ---- file name ----

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The file name without its extension (the folder a zip is unpacked to). */
    public String getExtractedName() {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** Full path of the saved file. */
    public String getMusicPath() {
        return filePath == null || fileName == null ? null : filePath + fileName;
    }

    /** Audio tasks keep no separate raps file. */
    public String getRapsPath() {
        return null;
    }

    // ---- title ----

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getMusicName() {
        return title;
    }

    public String getMp3Name() {
        return title;
    }

    public String getDownName() {
        return title;
    }

    // ---- thumbnail / type tag ----

    public String getThumbnail() {
        return thumbnail;
    }

    /** Tasks of the effect and template downloads carry their type in the thumbnail field. */
    public String getType() {
        return thumbnail;
    }

    // ---- audio ids ----

    public String getFileId() {
        return fileId;
    }

    public String getMp3Id() {
        return fileId;
    }

    public String getMusicId() {
        return fileId;
    }

    public String getId() {
        return fileId;
    }

    public String getTaskId() {
        return fileId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeam() {
        return teamName;
    }

    public String getMp3Team() {
        return teamName;
    }

    public String getMusicTeam() {
        return teamName;
    }

    public String getDescription() {
        return teamName;
    }

    // ---- video fields ----

    public String getVideoVid() {
        return videoVid;
    }

    public String getVid() {
        return videoVid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoUserKey() {
        return videoUserKey;
    }

    public String getVideoSetId() {
        return videoSetId;
    }

    public String getDefinition() {
        return definition;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    // ---- state ----

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public DownloadState getDownloadState() {
        return state;
    }

    public void setDownloadState(DownloadState state) {
        this.state = state;
    }

    // ---- sizes ----

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setTotal(long total) {
        this.totalSize = total;
    }

    public long getTotalLength() {
        return totalSize;
    }

    public void setTotalLength(long total) {
        this.totalSize = total;
    }

    public long getFileSize() {
        return totalSize;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getDownloadedSize() {
        return finishedSize;
    }

    public void setDownloadedSize(long size) {
        this.finishedSize = size;
    }

    public void setCurrentSize(long size) {
        this.finishedSize = size;
    }

    public void setDownloadedLength(long size) {
        this.finishedSize = size;
    }

    public void setDownloaded(long size) {
        this.finishedSize = size;
    }

    // ---- progress ----

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPercent(int percent) {
        this.progress = percent;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    @Override
    public String toString() {
        return "DownloadTask{url=" + url + ", path=" + filePath + fileName + ", title=" + title
                + ", state=" + state + ", " + finishedSize + "/" + totalSize + "}";
    }

    /** Replaces the title the download list shows (e.g. with the tip title of its mp3). */
    public void setDisplayTitle(String title) {
        this.title = title;
    }
}
