package com.bokecc.dance.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.upload.VideoInfo;

import java.io.File;

/**
 * One queued upload as TransferInfoStore keeps it: its id ("U_" plus the time it was queued), the
 * video to upload, its status (100 when queued), progress and progress text.
 */
public class UploadInfo {
    private String uploadId;
    private VideoInfo videoInfo;
    private int status;
    private int progress;
    private String progressText;

    public UploadInfo(String uploadId, VideoInfo videoInfo, int status, int progress, String progressText) {
        this.uploadId = uploadId;
        this.videoInfo = videoInfo;
        this.status = status;
        this.progress = progress;
        this.progressText = progressText;
    }

    public String getUploadId() {
        return uploadId;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    /**
     * The cover used when the user chose none: the video's first frame, or null when the file is
     * missing or cannot be read.
     */
    public Bitmap getDefaultCover(Context context) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getPath())) {
            return null;
        }
        File file = new File(videoInfo.getPath());
        if (!file.exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
