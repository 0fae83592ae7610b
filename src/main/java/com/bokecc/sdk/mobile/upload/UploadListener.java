package com.bokecc.sdk.mobile.upload;

import com.bokecc.sdk.mobile.exception.DreamwinException;

/**
 * Stands in for the CC (Dreamwin) upload SDK's listener: what an {@link Uploader} reports back.
 */
public interface UploadListener {

    /** The upload moved to another status (100 waiting, 200 uploading, 300 paused, 400 finished). */
    void handleStatus(VideoInfo videoInfo, int status);

    /** Bytes sent so far out of the file's size. */
    void handleProcess(long uploadedSize, long totalSize, String videoId);

    /** The upload failed; status is the one the upload is left in. */
    void handleException(DreamwinException exception, int status);

    /** The upload was cancelled. */
    void handleCancel(String videoId);
}
