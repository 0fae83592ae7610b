package com.bokecc.basic.download;

/**
 * Events of one DownloadTask, called by DownloadManager.
 */
public interface DownloadListener {

    void onDownloadStart();

    /** Sizes in bytes, speed in bytes per second. */
    void onDownloadProgress(long downloadedSize, long totalSize, long speed);

    void onDownloadPause();

    void onDownloadStop();

    void onDownloadFail();

    /** The saved file's full path. */
    void onDownloadFinish(String path);
}
