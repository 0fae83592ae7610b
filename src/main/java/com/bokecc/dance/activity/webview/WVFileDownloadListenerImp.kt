/*
 * Handles download events for files started from the web view: a toast when a download starts, and
 * each progress update is logged and forwarded to TencentScoreShopClient keyed by url. When the
 * download finishes, the saved APK is checked and installed; on error, a breakpoint download
 * restarts and a retry toast is shown.
 */
package com.bokecc.dance.activity.webview

import android.text.TextUtils
import com.bokecc.basic.download.file.DefaultDownloadListener
import com.bokecc.basic.download.file.FileDownloadStarter
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.ads.third.TencentScoreShopClient
import com.bokecc.dance.app.GlobalApplication

class WVFileDownloadListenerImp : DefaultDownloadListener() {
    override fun start(url: String?) {
        ToastUtil.getInstance().showToast5("已经开始下载，通知栏查看进度")
    }

    override fun progress(url: String?, progress: Int) {
        AppLogger.debug("WVFileDownloadListenerImp", "score task progress ==" + progress)
        TencentScoreShopClient.setProgress(url, progress)
    }

    override fun finish(url: String?, dir: String?, fileName: String?) {
        // The path is built by joining dir and fileName directly, so dir must already end with a
        // separator; a null part becomes the text "null".
        IntentUtils.checkAndInstallApk("$dir$fileName")
    }

    override fun error(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            // The download resumes only when a url is known; the toast below shows in either case.
            FileDownloadStarter.startBreakpointDownload(GlobalApplication.getAppContext(), url)
        }
        ToastUtil.getInstance().showToast5("网络异常，请重试")
    }
}
