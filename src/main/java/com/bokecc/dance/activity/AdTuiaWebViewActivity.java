/*
 * Shows a rewarded ad page in the shared ad web view and exposes a bridge named "TAHandler" with
 * reward and close calls. A file download started by the page records an ad click and stat log,
 * when ad data is present, and then downloads and installs the APK. The back key does nothing for
 * the first ten seconds after the page loads. Leaving through close or back sets the result to OK
 * if the page reported a reward, and to CANCELED otherwise.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;

import com.bokecc.basic.download.file.DownloadListener2;
import com.bokecc.basic.download.file.FileDownloadStarter;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.third.RewardVideoLoader;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.serverlog.AdStatLog;
import com.ixdatia.datasdk.model.AdDataInfo;

public class AdTuiaWebViewActivity extends AdWebViewBaseActivity {
    private static final String TAG2 = AdTuiaWebViewActivity.class
            .getSimpleName();

    /**
     * Written by the bridge thread and read by close and onBackPressed; it is cleared on each page
     * load.
     */
    private boolean rewarded = false;
    /**
     * Ad record passed in the launch intent. It may be null, and it is used only for click and
     * stat reporting.
     */
    AdDataInfo adData;


    public class TuiaJsBridge{
        @JavascriptInterface
        public void reward(String content) {
            rewardData = content;
            Log.d(TAG2, "TAHandler reward " + rewardData);
            RewardVideoLoader.reportRewardComplete();
            rewarded = true;
        }

        @JavascriptInterface
        public void close() {
            Log.d(TAG2, "TAHandler close");
            if(rewarded) {
                setResult(Activity.RESULT_OK);
            }else{
                setResult(Activity.RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadAdPage();
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadAdPage() {
        // The reward flag is cleared so each loaded page has to report its own reward.
        rewarded = false;
        url = getIntent().getStringExtra("");

        adData = (AdDataInfo) getIntent().getSerializableExtra("");

        webView.addJavascriptInterface(new TuiaJsBridge(), "TAHandler");

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    // Click and stat logs are sent only when ad data came with the intent; the
                    // download starts either way.
                    if (adData != null) {
                        AdReporter.reportClick(adData, "");
                        AdStatLog.resetAndReportAd(
                                "16",
                                "1", adData, null);

                    }

                    downloadApk(url, "");
                }
            });


            webView.loadUrl(url);

        // 10秒后才允许返回
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = true;
            }
        }, 10000);

    }

    /**
     * Read by onBackPressed; it is set to true by the delayed runnable posted in loadAdPage.
     */
    protected boolean canExit = false;

    /**
     * Works like the shop screen's download helper, but a failed download shows no toast here.
     */
    private void downloadApk(String url, String pkg) {
        String path = DeviceInfo.storageDir + "addownload/" + System.currentTimeMillis() + "/";
        FileDownloadStarter.startDownload(currentActivity, url, path,
                pkg, new DownloadListener2() {
                    @Override
                    public void progress(String url, int progress) {

                    }

                    @Override
                    public void error(String error) {
                        if (!TextUtils.isEmpty(error)) {
                            FileDownloadStarter.startBreakpointDownload(currentActivity, error);
                        }
                    }

                    @Override
                    public void finish(String url, String path, String error) {
                        IntentUtils.checkAndInstallApk(path + error);
                    }

                    @Override
                    public void start(String error) {
                        ToastUtil.getInstance().showToast5("已经开始下载，通知栏查看进度");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Presses before the ten-second unlock are swallowed.
        if(!canExit){
            return;
        }

        // The result is set before the base handler runs. The base handler may only step back in
        // web history, in which case the screen stays open.
        if(rewarded) {
            setResult(Activity.RESULT_OK);
        }else{
            setResult(Activity.RESULT_CANCELED);
        }

        super.onBackPressed();
    }


}
