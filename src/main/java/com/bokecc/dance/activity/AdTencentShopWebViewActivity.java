/*
 * Shows a shop page in the shared ad web view and gives it a JavaScript bridge named "android".
 * Through the bridge the page can ask whether a package is installed and ask for an app to be
 * installed. An install request goes ahead only when the page currently shown (pageUrl, set by the
 * base class) is on the launch URL's host, and only when the package name maps to a file directly
 * inside the download folder. A request that passes either installs an APK already on disk or
 * starts a download, then records and posts report data through TencentScoreShopClient and
 * AdReporter. Shop links caught by the base class are routed to the in-app shop through
 * openShopUrl.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.bokecc.basic.download.file.DownloadListener2;
import com.bokecc.basic.download.file.FileDownloadStarter;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.third.TencentScoreShopClient;
import com.bokecc.dance.app.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class AdTencentShopWebViewActivity extends AdWebViewBaseActivity {
    private static final String TAG = AdTencentShopWebViewActivity.class
            .getSimpleName();
    public class TencentShopJsBridge {
        @JavascriptInterface
        public boolean CheckInstall(String pageName) {
            boolean result = CommonUtils.isAppInstalled(currentActivity,
                    pageName);
            Log.d(TAG, "TenHandler " + pageName + " " + result);
            return result;
        }

        @JavascriptInterface
        public void InstallAPP(String url, String pkg, String posid,
                               int[] ctx_array) {
            Log.d(TAG, "TenHandler download " + url);

            AppLogger.info("ad_report_post1", "pkg : " + pkg + " posid " + posid + " ctx " + ctx_array);

            // Only the launch host may trigger installs. Pages reached later on other hosts are
            // ignored.
            if (!isShopPage()) {
                return;
            }

            // Rejects names that would leave the download folder, such as ones holding path
            // separators or "..".
            if (!isPlainApkName(pkg)) {
                Log.d(TAG, "TenHandler invalid pkg " + pkg);
                return;
            }

            // Formats the context array for reporting. For {1, 2, 3} the result is "[ 1, 2, 3]",
            // and a null or empty array gives "[]".
            StringBuffer sctx = new StringBuffer();
            sctx.append("[");
            if (ctx_array != null) {
                for (int i = 0; i < ctx_array.length; i++) {
                    sctx.append(" " + ctx_array[i]);
                    if (i < ctx_array.length - 1) {
                        sctx.append(",");
                    }
                }
            }
            sctx.append("]");

            File f = new File(DeviceInfo.storageDir + "addownload/" + pkg + ".apk");
            // An APK already saved under the package name is installed at once, with an install
            // report of type "6". Otherwise a download starts.
            if (f.exists()) {
                TencentScoreShopClient.register(url, new TencentScoreShopClient.AdReportInfo(url, posid, sctx.toString(), pkg));
                reportApkInstall(url);
                IntentUtils.checkAndInstallApk(f.getAbsolutePath());
            } else {
                downloadApk(url, pkg);
            }

            // Registration and the type "5" report run on both branches. The post is skipped when
            // buildParams returns null.
            TencentScoreShopClient.register(url, new TencentScoreShopClient.AdReportInfo(url, posid, sctx.toString(), pkg));
            Map<String, String> params = TencentScoreShopClient.buildParams(url, currentActivity, "5");
            if (params != null) {
                AdReporter.sendPostRequest(TencentScoreShopClient.getReportUrl(), params);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadShopPage();
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadShopPage() {

        // The launch URL is also the reference host for isShopPage.
        url = getIntent().getStringExtra("");

        webView.addJavascriptInterface(new TencentShopJsBridge(), "android");

        webView.loadUrl(url);

    }

    private void downloadApk(String url, String pkg) {
        // Each download gets its own folder, named by the current time in milliseconds under
        // addownload/.
        String path = DeviceInfo.storageDir + "addownload/" + System.currentTimeMillis() + "/";
        FileDownloadStarter.startDownload(currentActivity, url, path,
                pkg, new DownloadListener2() {
                    @Override
                    public void progress(String url, int progress) {
                    }

                    @Override
                    public void error(String error) {
                        // A non-empty error string is handed to the resume-download starter. The
                        // toast is shown in every case.
                        if (!TextUtils.isEmpty(error)) {
                            FileDownloadStarter.startBreakpointDownload(currentActivity, error);
                        }
                        ToastUtil.getInstance().showToast5("");
                    }

                    @Override
                    public void finish(String url, String path, String error) {
                        // Installs the file whose path is the second argument joined with the
                        // third.
                        IntentUtils.checkAndInstallApk(path + error);
                    }

                    @Override
                    public void start(String error) {
                        ToastUtil.getInstance().showToast5("已经开始下载，通知栏查看进度");
                    }
                });
    }
    /** The page shown now is on the host of the shop page this screen was opened with. */
    private boolean isShopPage() {
        // Hosts are compared ignoring letter case. When either URL is null or has no host, the
        // result is false.
        String shopHost = url == null ? null : Uri.parse(url).getHost();
        String page = pageUrl;
        return shopHost != null && page != null && shopHost.equalsIgnoreCase(Uri.parse(page).getHost());
    }

    /**
     * Both paths are made canonical before comparing. For pkg "a/b", the target's parent is
     * addownload/a, so the result is false. For "../x", the parent is the folder above addownload,
     * so the result is also false. Only a plain name such as "app" gives true. An IOException also
     * gives false.
     */
    private boolean isPlainApkName(String pkg) {
        try {
            File base = new File(DeviceInfo.storageDir + "addownload/").getCanonicalFile();
            File target = new File(base, pkg + ".apk").getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private void reportApkInstall(String url) {
        AppLogger.info("ad_report_post2", "sourceUrl : " + url);
        // Nothing is reported for a null or empty source URL. Otherwise a type "6" post is sent
        // when buildParams gives parameters.
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }

        Map<String, String> params = TencentScoreShopClient.buildParams(url, currentActivity, "6");
        if (params != null) {
            AdReporter.sendPostRequest(TencentScoreShopClient.getReportUrl(), params);
        }
    }
    @Override
    protected void openShopUrl(String url) {
        IntentUtils.openYouzan(currentActivity, url);
    }


}
