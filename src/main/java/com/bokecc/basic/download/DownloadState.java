package com.bokecc.basic.download;

/**
 * State of a download task; stored in the database by constant name.
 */
public enum DownloadState {
    INITIALIZE,
    DOWNLOADING,
    PAUSE,
    FINISHED,
    FAILED
}
