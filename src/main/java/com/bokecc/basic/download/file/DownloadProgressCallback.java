/*
 * Receives the download info object on each reported progress step.
 */
package com.bokecc.basic.download.file;

/**
 * 监听文件的下载过程
 */
public interface DownloadProgressCallback {

    void onProgress(FileDownloadInfo info);

}
