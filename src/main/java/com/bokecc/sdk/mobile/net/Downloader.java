package com.bokecc.sdk.mobile.net;

import java.io.File;

/**
 * One video download as it was set up: the video (id or address), the account id and key it is
 * fetched with, whether it resumes a stored download, the direct download address when there is
 * one, the file it goes to and the definition asked for (-1 for none). The app keeps these in
 * DownloadCache by title; the transfer itself runs in DownloadQueueManager.
 */
public class Downloader {
    private final String videoId;
    private final String userId;
    private final String apiKey;
    private final boolean resume;
    private final String downloadUrl;
    private File file;
    private int definition = -1;

    public Downloader(String videoId, String userId, String apiKey, boolean resume, String downloadUrl) {
        this.videoId = videoId;
        this.userId = userId;
        this.apiKey = apiKey;
        this.resume = resume;
        this.downloadUrl = downloadUrl;
    }

    public Downloader(File file, String videoId, String userId, String apiKey, boolean resume, String downloadUrl) {
        this(videoId, userId, apiKey, resume, downloadUrl);
        this.file = file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }
}
