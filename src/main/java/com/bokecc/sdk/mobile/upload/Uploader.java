package com.bokecc.sdk.mobile.upload;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;

/**
 * Stands in for the CC (Dreamwin) upload SDK's uploader. The CC upload service is not available
 * here, so a started upload answers as an unreachable service would: on its own thread it reports
 * a network failure and leaves the upload paused, to be tried again. A cancel is reported at once.
 */
public class Uploader {

    /** The status an upload is left in when it fails: paused, to be resumed. */
    public static final int PAUSE = 300;

    private final VideoInfo videoInfo;
    private UploadListener listener;
    private volatile boolean cancelled;

    public Uploader(VideoInfo videoInfo, String apiKey) {
        this.videoInfo = videoInfo;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public void start() {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadListener l = listener;
                if (!cancelled && l != null) {
                    l.handleException(new DreamwinException(ErrorCode.NETWORK_ERROR,
                            "upload service unavailable"), PAUSE);
                }
            }
        }, "cc-upload").start();
    }

    public void cancel() {
        cancelled = true;
        if (listener != null) {
            listener.handleCancel(videoInfo.getVideoId());
        }
    }
}
