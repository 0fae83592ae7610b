package com.bokecc.basic.utils.videocrop;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video file's duration.
 */
public class VideoInfoReader {

    private final String path;

    public VideoInfoReader(String path) {
        this.path = path;
    }

    /** Duration in milliseconds as text, "0" when it cannot be read. */
    public String getDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? "0" : d;
        } catch (Exception e) {
            return "0";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
