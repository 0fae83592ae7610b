package com.bokecc.sdk.mobile.net;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one video file over HTTP into a local file, resuming from the bytes already on disk.
 * Status values are those of the download records: 100 waiting, 200 downloading, 300 paused,
 * 400 finished.
 */
public class Downloader {

    public static final int WAIT = 100;
    public static final int DOWNLOAD = 200;
    public static final int PAUSE = 300;
    public static final int FINISH = 400;

    private File file;
    private final String videoId;
    private final String userId;
    private final String apiKey;
    private final boolean https;
    private final String downloadUrl;
    private int definition = -1;
    private volatile int status = WAIT;
    private DownloadCallback callback;
    private volatile Thread thread;

    public Downloader(String videoId, String userId, String apiKey, boolean https, String downloadUrl) {
        this(null, videoId, userId, apiKey, https, downloadUrl);
    }

    public Downloader(File file, String videoId, String userId, String apiKey, boolean https, String downloadUrl) {
        this.file = file;
        this.videoId = videoId;
        this.userId = userId;
        this.apiKey = apiKey;
        this.https = https;
        this.downloadUrl = downloadUrl;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public void setDownloadListener(DownloadCallback callback) {
        this.callback = callback;
    }

    public int getStatus() {
        return status;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** Starts (or resumes) the transfer on its own thread; does nothing while one runs. */
    public synchronized void start() {
        if (status == DOWNLOAD || status == FINISH) {
            return;
        }
        status = DOWNLOAD;
        thread = new Thread(this::run, "cc-downloader");
        thread.start();
    }

    public void resume() {
        start();
    }

    public synchronized void pause() {
        if (status == DOWNLOAD) {
            status = PAUSE;
        }
    }

    /** Stops the transfer; the partial file stays. */
    public synchronized void cancel() {
        if (status != FINISH) {
            status = WAIT;
        }
    }

    private void run() {
        HttpURLConnection conn = null;
        try {
            if (file == null || downloadUrl == null || downloadUrl.isEmpty()) {
                fail(new DreamwinException(ErrorCode.INVALID_REQUEST, "no file or url"), 0);
                return;
            }
            long done = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416) {
                finish(done);
                return;
            }
            if (code != 200 && code != 206) {
                fail(new DreamwinException(ErrorCode.NETWORK_ERROR, "http " + code), code);
                return;
            }
            if (code == 200) {
                done = 0;
            }
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : done + length;
            long started = System.currentTimeMillis();
            long startDone = done;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(done);
                out.seek(done);
                byte[] buf = new byte[16 * 1024];
                int n;
                while (status == DOWNLOAD && (n = in.read(buf)) != -1) {
                    if (thread != Thread.currentThread()) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (callback != null) {
                        long ms = Math.max(1, System.currentTimeMillis() - started);
                        callback.onProgress(done, total, ((done - startDone) * 1000 / ms / 1024) + "KB/s");
                    }
                }
            }
            if (status == DOWNLOAD && thread == Thread.currentThread()) {
                finish(done);
            }
        } catch (IOException e) {
            fail(new DreamwinException(ErrorCode.NETWORK_ERROR, String.valueOf(e.getMessage())), 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish(long size) {
        status = FINISH;
        if (callback != null) {
            callback.onComplete(file.getAbsolutePath());
            callback.onResult(file.getAbsolutePath(), (int) size);
        }
    }

    private void fail(DreamwinException e, int httpCode) {
        status = PAUSE;
        if (callback != null) {
            callback.onError(e, httpCode);
        }
    }
}
