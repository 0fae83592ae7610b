// Stand-in for com.daasuu.mp4compose.composer.Mp4Composer of Mp4Composer (MasayukiSuda), which no
// registry serves. It copies the source's tracks into the destination through the framework's
// MediaExtractor and MediaMuxer on a worker thread; it does not re-encode, so size, fill mode and
// bit rate are kept but not applied.
package com.daasuu.mp4compose.composer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.daasuu.mp4compose.FillMode;

import java.nio.ByteBuffer;

/** Writes a source mp4 into a destination mp4; the listener hears progress, completion or failure. */
public class Mp4Composer {
    /** Progress (0 to 1), completion and failure of a composition. */
    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private int width;
    private int height;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private int bitrate = -1;
    private Listener listener;
    private volatile boolean canceled;
    private Thread thread;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public Mp4Composer videoBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    compose();
                    if (!canceled && listener != null) {
                        listener.onCompleted();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                }
            }
        }, "Mp4Composer");
        thread.start();
        return this;
    }

    /** Stops the composition; the listener hears nothing more. */
    public void cancel() {
        canceled = true;
    }

    private void compose() throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] tracks = new int[count];
            long durationUs = 1;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                if (format.containsKey("rotation-degrees")) {
                    muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                }
                tracks[i] = muxer.addTrack(format);
                extractor.selectTrack(i);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while (!canceled && (size = extractor.readSampleData((ByteBuffer) buffer.clear(), 0)) >= 0) {
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                if (listener != null) {
                    listener.onProgress(Math.min(1.0, info.presentationTimeUs / (double) durationUs));
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
