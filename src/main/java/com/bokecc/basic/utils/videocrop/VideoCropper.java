package com.bokecc.basic.utils.videocrop;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Duration and still frames of a video file (for covers).
 */
public class VideoCropper {

    private final String path;

    public VideoCropper(String path) {
        this.path = path;
    }

    /** Duration in milliseconds as text, "0" when it cannot be read. */
    public String getDurationMs() {
        return new VideoInfoReader(path).getDuration();
    }

    /** The frame nearest to the time in milliseconds, or null. */
    public Bitmap getFrame(long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
