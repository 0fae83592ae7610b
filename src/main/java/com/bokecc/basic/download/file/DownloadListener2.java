package com.bokecc.basic.download.file;

/**
 * 监听文件下载过程
 */
public interface  DownloadListener2{
    //开始下载
    void start(String url);
    //下载中
    void progress(String url, int progress);
    //完成下载
    void finish(String url, String savePath, String chineseName);
    //下载异常
    void error(String url);
}
