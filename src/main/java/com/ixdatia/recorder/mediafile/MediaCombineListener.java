package com.ixdatia.recorder.mediafile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins recorded mp4 segments into one file without re-encoding: the video and audio samples of
 * each segment are copied through the framework's MediaExtractor into a MediaMuxer, shifted to
 * follow the previous segments. The track formats are taken from the first segment that has them.
 */
public class MediaCombineListener {
    private static final String TAG = "MediaCombineListener";
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;

    /** Progress of a merge: start, one step per segment, then complete (or error, then complete(false)). */
    public interface MergeListener {
        void onStart();

        void onProgress(int currentVideoIndex, int totalCount);

        void onComplete(boolean success);

        void onError(String msg);
    }

    private final List<String> paths;
    private final String mergePath;
    private final MergeListener listener;

    public MediaCombineListener(List<String> paths, String mergePath, MergeListener listener) {
        this.paths = paths;
        this.mergePath = mergePath;
        this.listener = listener;
    }

    /** Merges on the calling thread. */
    public void merge() {
        if (listener != null) {
            listener.onStart();
        }
        boolean success = false;
        try {
            success = doMerge();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "merge failed: " + e);
            if (listener != null) {
                listener.onError("merge failed: " + e.getMessage());
            }
        }
        if (listener != null) {
            listener.onComplete(success);
        }
    }

    private boolean doMerge() throws IOException {
        if (paths == null || paths.isEmpty()) {
            if (listener != null) {
                listener.onError("no video to merge");
            }
            return false;
        }
        MediaFormat videoFormat = null;
        MediaFormat audioFormat = null;
        for (String path : paths) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (videoFormat == null && mime != null && mime.startsWith("video/")) {
                        videoFormat = format;
                    } else if (audioFormat == null && mime != null && mime.startsWith("audio/")) {
                        audioFormat = format;
                    }
                }
            } finally {
                extractor.release();
            }
            if (videoFormat != null && audioFormat != null) {
                break;
            }
        }
        if (videoFormat == null && audioFormat == null) {
            if (listener != null) {
                listener.onError("no track found in " + paths);
            }
            return false;
        }
        MediaMuxer muxer = new MediaMuxer(mergePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            if (videoFormat != null && videoFormat.containsKey("rotation-degrees")) {
                muxer.setOrientationHint(videoFormat.getInteger("rotation-degrees"));
            }
            int videoTrack = videoFormat != null ? muxer.addTrack(videoFormat) : -1;
            int audioTrack = audioFormat != null ? muxer.addTrack(audioFormat) : -1;
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            for (int n = 0; n < paths.size(); n++) {
                long videoEnd = copy(paths.get(n), "video/", videoTrack, muxer, buffer, info, offsetUs);
                long audioEnd = copy(paths.get(n), "audio/", audioTrack, muxer, buffer, info, offsetUs);
                offsetUs = Math.max(Math.max(videoEnd, audioEnd), offsetUs);
                if (listener != null) {
                    listener.onProgress(n + 1, paths.size());
                }
            }
            muxer.stop();
            return true;
        } finally {
            muxer.release();
        }
    }

    /** Copies the segment's first track of the kind; returns where it ends (offset plus its length), in us. */
    private static long copy(String path, String kind, int track, MediaMuxer muxer, ByteBuffer buffer,
                             MediaCodec.BufferInfo info, long offsetUs) throws IOException {
        if (track < 0) {
            return offsetUs;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int source = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(kind)) {
                    source = i;
                    break;
                }
            }
            if (source < 0) {
                return offsetUs;
            }
            extractor.selectTrack(source);
            long first = -1;
            long last = offsetUs;
            while (true) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long time = extractor.getSampleTime();
                if (first < 0) {
                    first = time;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = offsetUs + time - first;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(track, buffer, info);
                last = info.presentationTimeUs;
                extractor.advance();
            }
            return last + 1;
        } finally {
            extractor.release();
        }
    }
}
