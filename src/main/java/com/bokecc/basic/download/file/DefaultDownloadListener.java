/*
 * Reacts to download events with a start toast and, on finish, an APK check-and-install of the
 * joined path; progress and errors are ignored.
 */
package com.bokecc.basic.download.file;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;

/**
 * 默认的下载监听器：开始下载时提示，完成后检查并安装apk
 */

public class DefaultDownloadListener implements DownloadListener2 {

    @Override
    public void start(String url) {
        ToastUtil.getInstance().showToast5("已开始下载");
    }

    @Override
    public void progress(String url, int progress) { }

    @Override
    public void finish(String url, String savePath, String chineseName) {
        // Plain concatenation, so savePath needs a trailing separator.
        IntentUtils.checkAndInstallApk(savePath + chineseName);
    }

    @Override
    public void error(String url) { }
}
