/*
 * Static entry points that hand download requests to FileDownloadService, printing and swallowing
 * any exception.
 */
package com.bokecc.basic.download.file;

import android.content.Context;
import android.text.TextUtils;

public class FileDownloadStarter {

    /**
     * @param url 下载地址
     * @param savePath 保存路径
     * @param listener 下载监听
     */
    public static void startDownload(Context context, String url, String savePath,String chineseName, DownloadListener2 listener) {
        try {
            // Registers the listener under the URL first so the manager's resumeDownload can find
            // it.
            FileDownloadManager.getInstance().putListener(url, listener);
            FileDownloadService.Companion.start2(context, url, savePath, chineseName,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void startBreakpointDownload(Context context, String url){
        try {
            // Null or empty URLs are ignored; path and name go out empty and no listener is
            // registered.
            if (TextUtils.isEmpty(url)){
                return;
            }
            FileDownloadService.Companion.start2(context, url, "", "",true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
