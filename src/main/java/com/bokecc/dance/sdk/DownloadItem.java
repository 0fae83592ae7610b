/*
 * Holds one download's metadata and state as a plain bean that TransferInfoStore keeps in memory,
 * keyed by title, and writes to and reads back from the downloadinfo table. The same object also
 * serves as an ExposureItem. Its video id and user id are reported as vid and uid, and page and
 * position come from setters. The remaining exposure getters return constants or null. Status is
 * an int code that getStatusText turns into a display label.
 */
package com.bokecc.dance.sdk;

import com.bokecc.basic.download.DownloadTask;
import com.ixdatia.datasdk.model.MyDownloadUserBean;
import com.ixdatia.liblog.exposure.ExposureItem;

import java.util.Date;
import java.util.List;

public class DownloadItem implements ExposureItem {

    /**
     * Runtime-only link to the task doing the transfer. TransferInfoStore neither saves nor
     * restores it, so items rebuilt from the database start with it null.
     */
    private DownloadTask downloadTask;
    /**
     * Public and not persisted. TransferInfoStore's save also skips userBean and sortOrder, so all
     * three are lost on a reload.
     */
    public com.nineoldandroids.animation.AnimatorSet animationState;

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    private String videoId;
    private String title;
    private int progress;
    private String progressText;
    private int status;// 100 waiting, 200 downloading, 300 paused, 400 finished
    private Date createTime;
    /**
     * Stays -1 unless the 13-argument constructor or setDefinition sets it, because the
     * 12-argument constructor forces -1.
     */
    private int definition;
    private String userId;
    private String userKey;
    private String pic;
    private String videoSize;
    private String videoUrl;

    private String videoPath;
    public MyDownloadUserBean userBean;
    public int sortOrder;

    public DownloadItem() {

    }

    /**
     * Fills every persisted field. A null userId becomes an empty string, so getUserId and getUid
     * return non-null for items built here. Definition is forced to -1.
     */
    public DownloadItem(String videoId, String title,
                        int progress, String progressText, int status,
                        Date createTime, String userId, String userKey, String pic, String videoSize, String videoUrl,
                        String videoPath) {
        super();
        this.videoId = videoId;
        this.title = title;
        this.progress = progress;
        this.progressText = progressText;
        this.status = status;
        this.createTime = createTime;
        this.definition = -1;
        if (userId != null) {
            this.userId = userId;
        } else {
            this.userId = "";
        }
        this.userKey = userKey;
        this.pic = pic;
        this.videoSize = videoSize;
        this.videoUrl = videoUrl;
        this.videoPath = videoPath;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Delegates to the other constructor, then replaces its -1 with the given definition.
     * readDownloadInfo uses this form so a stored definition survives a reload.
     */
    public DownloadItem(String videoId, String title,
                        int progress, String progressText, int status,
                        Date createTime, int definition, String userId, String userKey, String pic, String videoSize,
                        String videoUrl, String videoPath) {
        this(videoId, title, progress, progressText, status, createTime, userId, userKey, pic,
                videoSize, videoUrl, videoPath);
        this.definition = definition;
    }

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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    /**
     * Writes the default into the field when it is null, not just into the return value. After the
     * first call the field is set, and a later save stores that text.
     */
    public String getProgressText() {
        if (progressText == null) {
            progressText = "0M / 0M";
        }
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    // 等待中，下载中，暂停中，失败，已下载
    public String getStatusText() {
        // Codes 100, 200, 300 and 400 map to the waiting, downloading, paused and downloaded
        // labels. Every other value, including 0 from the no-argument constructor, yields the
        // download-failed label.
        switch (status) {
            case 100:
                return "等待中";
            case 200:
                return "下载中";
            case 300:
                return "暂停中";
            case 400:
                return "已下载";
            default:
                return "下载失败";
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Exposure context set only through the setters below and never written by TransferInfoStore's
     * save.
     */
    private String page;
    private String position;
    @Override
    public String getVid() {
        return videoId;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String getUid() {
        return userId;
    }

    @Override
    public String getPage() {
        return page;
    }

    @Override
    public String getPosition() {
        return position;
    }

    private String showRank;
    @Override
    public String getShowRank() {
        return showRank;
    }

    @Override
    public void setShowRank(String showRank) {
        this.showRank = showRank;
    }

    /**
     * Constant exposure types: video type 0 and item type 1 for every download item.
     */
    @Override
    public int getVid_type() {
        return 0;
    }

    @Override
    public int getItem_type() {
        return 1;
    }

    /**
     * The recommendation fields, the template and the nested video list are not tracked for
     * downloads, so these getters return null.
     */
    @Override
    public String getPosRank() {
        return null;
    }

    @Override
    public String getFrank() {
        return null;
    }

    @Override
    public String getVidGroup() {
        return null;
    }

    @Override
    public String getRuuid() {
        return null;
    }

    @Override
    public String getStrategyid() {
        return null;
    }

    @Override
    public String getRecsid() {
        return null;
    }

    @Override
    public String getRsource() {
        return null;
    }

    @Override
    public String getRmodelid() {
        return null;
    }

    @Override
    public String getRecinfo() {
        return null;
    }

    @Override
    public String getRToken() {
        return null;
    }

    @Override
    public List<? extends ExposureItem> getVideos() {
        return null;
    }

    @Override
    public String getTemplate() {
        return null;
    }

}
