package com.bokecc.dance.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.bokecc.basic.download.DownloadCache;
import com.bokecc.basic.download.DownloadQueueManager;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.net.DownloadCallback;
import com.bokecc.sdk.mobile.net.Downloader;

import java.io.File;
import java.util.Locale;

/**
 * The older video download path: downloads one DownloadItem of TransferInfoStore at a time
 * (extras "title" and "downloadurl"), keeps its status (100 waiting, 200 downloading, 300 paused,
 * 400 finished) and progress in the item, and tells the lists by the "downloading" broadcast
 * (extras title, status, or errorCode/errorMessage/errorProgress/downloadurl on failure) and the
 * "downloaded" broadcast. When one finishes, the next waiting item of the queue follows.
 */
public class DownloadService extends Service {

    public static final String ACTION_DOWNLOADING = "com.bokecc.basic.download.service.downloading";
    public static final String ACTION_DOWNLOADED = "com.bokecc.basic.download.service.downloaded";

    private final DownloadBinder binder = new DownloadBinder();
    private Downloader downloader;
    private DownloadItem item;
    private String title;
    private String downloadUrl;
    private volatile int progress;
    private volatile String progressText;
    private volatile boolean stopped = true;

    public class DownloadBinder extends Binder {

        public boolean isStop() {
            return stopped;
        }

        public boolean isStopped() {
            return stopped;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return downloader == null ? Downloader.WAIT : downloader.getStatus();
        }

        public int getProgress() {
            return progress;
        }

        public String getProgressText() {
            return progressText;
        }

        public void pause() {
            if (downloader != null) {
                downloader.pause();
                setItemStatus(Downloader.PAUSE);
                sendStatus(Downloader.PAUSE);
            }
        }

        public void cancel() {
            if (downloader != null) {
                downloader.cancel();
            }
            stopped = true;
        }

        /** Starts the current title again, with a new address when one is given. */
        public void resume(boolean iscc, String url) {
            if (TextUtils.isEmpty(title)) {
                return;
            }
            startDownload(title, TextUtils.isEmpty(url) ? downloadUrl : url);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("title"))) {
            startDownload(intent.getStringExtra("title"), intent.getStringExtra("downloadurl"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (downloader != null) {
            downloader.pause();
        }
        super.onDestroy();
    }

    private synchronized void startDownload(String newTitle, String url) {
        if (downloader != null && !newTitle.equals(title)) {
            downloader.pause();
            setItemStatus(Downloader.PAUSE);
        }
        title = newTitle;
        downloadUrl = url;
        item = TransferInfoStore.getInstance().getDownloadInfo(newTitle);
        progress = item == null ? 0 : item.getProgress();
        progressText = item == null ? null : item.getProgressText();
        Downloader cached = DownloadCache.Companion.getCache().get(newTitle);
        if (cached != null && cached.getStatus() == Downloader.DOWNLOAD && TextUtils.equals(url, cached.getDownloadUrl())) {
            downloader = cached;
            stopped = false;
            return;
        }
        if (cached != null) {
            cached.pause();
        }
        downloader = item == null
                ? new Downloader(null, null, null, false, url)
                : new Downloader(item.getVideoUrl(), item.getUserId(), item.getUserKey(), false, url);
        String dir = item == null || TextUtils.isEmpty(item.getVideoPath()) ? FileUtils2.getCcDownloadDir() : item.getVideoPath();
        downloader.setFile(new File(dir, newTitle + ".mp4"));
        if (item != null && item.getDefinition() != -1) {
            downloader.setDefinition(item.getDefinition());
        }
        downloader.setDownloadListener(new Callback(newTitle, url));
        DownloadCache.Companion.getCache().put(newTitle, downloader);
        stopped = false;
        setItemStatus(Downloader.DOWNLOAD);
        sendStatus(Downloader.DOWNLOAD);
        downloader.start();
    }

    private void setItemStatus(int status) {
        if (item != null) {
            item.setStatus(status);
            TransferInfoStore.getInstance().updateDownloadInfo(item);
        }
    }

    private void sendStatus(int status) {
        Intent intent = new Intent(ACTION_DOWNLOADING);
        intent.putExtra("title", title);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    /** After a finished download the next waiting item of the queue starts, or the service stops. */
    private synchronized void startNext() {
        for (DownloadItem next : DownloadQueueManager.getInstance().getPendingItems()) {
            if (next.getStatus() == Downloader.WAIT && !TextUtils.isEmpty(next.getTitle())) {
                startDownload(next.getTitle(), next.getVideoUrl());
                return;
            }
        }
        stopped = true;
        stopSelf();
    }

    private class Callback implements DownloadCallback {
        private final String itemTitle;
        private final String url;

        Callback(String itemTitle, String url) {
            this.itemTitle = itemTitle;
            this.url = url;
        }

        private boolean current() {
            return itemTitle.equals(title);
        }

        @Override
        public void onProgress(long bytesLoaded, long bytesTotal, String speed) {
            if (!current()) {
                return;
            }
            progress = bytesTotal > 0 ? (int) (bytesLoaded * 100 / bytesTotal) : 0;
            progressText = String.format(Locale.US, "%.1fM / %.1fM", bytesLoaded / 1048576f, Math.max(bytesTotal, 0) / 1048576f);
            if (item != null) {
                item.setProgress(progress);
                item.setProgressText(progressText);
            }
        }

        @Override
        public void onComplete(String fileUrl) {
            if (!current()) {
                return;
            }
            progress = 100;
            if (item != null) {
                item.setProgress(100);
                item.setVideoSize(String.format(Locale.US, "%.1fM", new File(fileUrl).length() / 1048576f));
            }
            setItemStatus(Downloader.FINISH);
            DownloadCache.Companion.getCache().remove(itemTitle);
            sendStatus(Downloader.FINISH);
            Intent done = new Intent(ACTION_DOWNLOADED);
            done.putExtra("title", itemTitle);
            sendBroadcast(done);
            startNext();
        }

        @Override
        public void onError(DreamwinException exception, int httpStatusCode) {
            if (!current()) {
                return;
            }
            setItemStatus(Downloader.PAUSE);
            stopped = true;
            Intent intent = new Intent(ACTION_DOWNLOADING);
            intent.putExtra("title", itemTitle);
            intent.putExtra("errorCode", exception.getErrorCode().Value());
            intent.putExtra("errorMessage", exception.getMessage());
            intent.putExtra("errorProgress", progress);
            intent.putExtra("downloadurl", url);
            sendBroadcast(intent);
        }

        @Override
        public void onResult(String fileUrl, int size) {
        }
    }
}
