package com.bokecc.basic.utils;

import android.media.MediaMetadataRetriever;

/**
 * Checks a recorded video before it goes to the editor.
 */
public class VideoCheckUtils {

    /** Shortest video the editor takes, in milliseconds. */
    private static final long MIN_DURATION_MS = 3000;

    /** True for a missing or unreadable file, or a video shorter than three seconds. */
    public static boolean isInvalidVideo(String path) {
        if (!FileUtils2.isFileExistsSafely(path)) {
            return true;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null || Long.parseLong(duration) < MIN_DURATION_MS;
        } catch (Exception e) {
            return true;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
