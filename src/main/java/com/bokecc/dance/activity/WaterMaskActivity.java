/*
 * Saves a video into the phone's camera folder as vid plus c.mp4, then closes itself once the save
 * succeeds or fails. initData resolves the target folder and creates it if needed. startDownload
 * then tries up to three sources in order: a local copy passed in the intent, the HTTP cache for
 * the vid, and a network download of playingUrl. The downloaded file is copied over and then
 * deleted. Each successful path ends with a media scan and a success toast before finishing, and
 * back presses and outside touches are ignored.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.RomUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.views.ArcProgressBar;
import com.ixdatia.cache.HttpCacheManager;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.io.File;
import java.util.Timer;

/**
 * 保存视频到手机相册的页面
 */

public class WaterMaskActivity extends Activity {
    String TAG = "WaterMaskActivity";
    private Timer timer;
    private ArcProgressBar progressBar;
    private String vid;
    private String playingUrl;
    private String localCopyPath;
    private String savedMsg = "已成功保存到手机相册";
    private String downloadingMsg = "正在保存到手机相册";
    private MediaScanConnection scanConnection;
    /**
     * Default target folder; on Vivo devices it is replaced by the 相机 folder under external
     * storage when that folder exists.
     */
    private String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the empty onBackPressed, keeps the dialog-like page open until one of the
        // save paths calls finish.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_water_mask);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initData();
    }

    private void initData() {
        timer = new Timer();
        progressBar = findViewById(R.id.mProgressBar);
        vid = getIntent().getStringExtra("vid");
        playingUrl = getIntent().getStringExtra("playingUrl");
        localCopyPath = getIntent().getStringExtra("localcopy");
        if (RomUtils.isVivo()) {
            File vivoCameraDir = new File(Environment.getExternalStorageDirectory(), "相机");
            if (vivoCameraDir.exists() && vivoCameraDir.isDirectory()) {
                cameraDir = vivoCameraDir.getAbsolutePath();
            }
        }
        File cameraDirFile = new File(cameraDir);
        // mkdir creates only the last folder, so the parent must already exist; the result is only
        // logged and the flow continues either way.
        if (!cameraDirFile.exists()) {
            boolean isMkdir = cameraDirFile.mkdir();
            Log.d("watermask", "create camera dir = " + isMkdir);
        }
        startDownload();
    }

    private void startDownload() {
        // Reports the save click with type 13 before any other work; the request's result is not
        // waited for.
        HashMapReplaceNull<String, Object> postValues = new HashMapReplaceNull<>();
        postValues.put("type", "13");
        pushClick(postValues);
        String fileName = vid + ".mp4";
        File outputFile = new File(getCameraFilePath());

        // A local copy takes priority. If the target file already exists, nothing is copied and
        // success is reported at once; otherwise the source is copied and kept, since isDel is
        // false.
        if (!TextUtils.isEmpty(localCopyPath)) {
            final String downloadMediaPath = localCopyPath;
            if (!outputFile.exists()) {
                ToastUtil.getInstance().showToast4(downloadingMsg, Toast.LENGTH_SHORT);
                saveToAlbum(downloadMediaPath, false);
            } else {
                ToastUtil.getInstance().showToast4(savedMsg, Toast.LENGTH_SHORT);
                finish();
            }
            return;
        }
        // The short-circuit order matters: the cache copy is attempted only for a non-empty vid
        // other than 0, and a failed copy falls through to the network download. A successful copy
        // skips to the else branch at the end.
        if (TextUtils.isEmpty(vid) || "0".equals(vid) || !HttpCacheManager.copyCachedFile(vid, getCameraFilePath())) {
            if (!TextUtils.isEmpty(playingUrl)) {
                final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                // Downloads into the DCIM root as vid.mp4, not into the camera folder; saveToAlbum
                // later copies it to the c.mp4 name and deletes this file. Any existing task for
                // the same download is removed so it starts afresh.
                DownloadTask downloadTask = new DownloadTask(playingUrl, dcimPath, fileName, "downloadTinyVideo", "TINY_VIDEO", "", "");
                if (DownloadManager.getInstance(this).containsTask(downloadTask)) {
                    DownloadManager.getInstance(this).removeTask(downloadTask);
                }
                DownloadManager.getInstance(this).startTask(downloadTask, false);
                Log.d("water_duration2", "网络下载");
                DownloadManager.getInstance(this).setListener(downloadTask, new DownloadListener2() {
                    @Override
                    public void onDownloadStart() {

                    }

                    @Override
                    public void onDownloadProgress(long progress, long max, long rate) {
                        // Integer percent: 512 of 2048 bytes gives 25. It is capped at 100 before
                        // drawing.
                        long percent = progress * 100 / max;
                        Log.e("", "percent : " + percent);
                        if (progressBar != null) {
                            int percentInt = (int) percent;
                            if (percentInt > 100) {
                                percentInt = 100;
                            }
                            progressBar.setProgress(percentInt);
                        }
                    }

                    @Override
                    public void onDownloadFinish(String absolutePath) {
                        saveToAlbum(absolutePath, true);
                    }

                    @Override
                    public void onDownloadFail() {
                        // Removes a partial file from the DCIM download location before telling
                        // the user and closing.
                        try {
                            File outputFileFail = new File(dcimPath, fileName);
                            if (outputFileFail.exists()) {
                                outputFileFail.delete();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        ToastUtil.getInstance().showToast4("下载失败，请重新下载", Toast.LENGTH_SHORT);
                        finish();
                    }

                    @Override
                    public void onDownloadStop() {

                    }

                    @Override
                    public void onDownloadPause() {

                    }

                });
            } else {
                ToastUtil.getInstance().showToastSafe(this, "视频开始播放以后才可以下载哦");
                finish();
            }
        } else {
            scanMedia(getCameraFilePath());
            ToastUtil.getInstance().showToast4(savedMsg, Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Target path used by the existence check, the cache copy and the cache-hit scan; saveToAlbum
     * builds the same path itself.
     */
    private String getCameraFilePath() {
        return cameraDir + File.separator + vid + "c.mp4";
    }

    /**
     * Copies srcPath to the camera target and, when isDel is set and the copy succeeded, deletes
     * the source afterwards. It asks the media scanner to index the copy through both a scanner
     * connection and a scan broadcast. Toasts and finish go through runOnUiThread, so they run on
     * the main thread whichever thread calls this.
     */
    private void saveToAlbum(String srcPath, boolean isDel) {
        AppLogger.debug("", "isDel :" + isDel);
        String copyPath = cameraDir + File.separator + vid + "c.mp4";
        if (!FileUtils2.copyFileSilently(srcPath, copyPath)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToast4("保存失败，请重新下载", Toast.LENGTH_SHORT);
                    finish();
                }
            });
            return;
        }
        if (isDel) {
            try {
                FileUtils2.deleteFileByPath(srcPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        scanConnection = new MediaScanConnection(getApplicationContext(), null, copyPath);
        scanConnection.connect();
        scanMedia(copyPath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance().showToast4(savedMsg, Toast.LENGTH_SHORT);
                finish();
            }
        });
    }

    /**
     * Broadcast-based scan request for a single file.
     */
    private void scanMedia(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(scanIntent);
    }

    /**
     * Fire-and-forget report with no loader or callback; any exception thrown while building the
     * request is printed and ignored.
     */
    public void pushClick(HashMapReplaceNull<String, Object> postValue) {
        try {
            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().tinySongClick(postValue), (SimpleResponseCallback) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The connection disconnects itself after scanning; this covers a page that closes
            // before the scanner connected.
            if (scanConnection != null && scanConnection.isConnected()) {
                scanConnection.disconnect();
                scanConnection = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the progress ring when the page comes back to the foreground.
        progressBar.invalidate();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations, so the page disappears without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Back is swallowed; the page closes only through its own finish calls.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Scanner connection that scans one fixed path, with MIME type video/avc, as soon as the
     * service binds, and then disconnects itself.
     */
    private static class MediaScanConnection extends MediaScannerConnection {
        private final String scannedPath;

        MediaScanConnection(Context context, MediaScannerConnectionClient client, String scannedPath) {
            super(context, client);
            this.scannedPath = scannedPath;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            super.onServiceConnected(className, service);
            scanFile(scannedPath, "video/avc");
            disconnect();
        }
    }
}
