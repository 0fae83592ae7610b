package com.ixdatia.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the tracks of up to one video and one audio MediaEncoder into an mp4 file through the
 * framework's MediaMuxer. The muxer itself starts once every encoder has added its track and stops
 * when the last one has finished.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";

    private final String outputPath;
    private final MediaMuxer mediaMuxer;
    private int encoderCount;
    private int startedCount;
    private boolean isStarted;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;

    /**
     * @param ext  the file extension; only ".mp4" is written
     * @param path the output file
     */
    public MediaMuxerWrapper(String ext, String path) throws IOException {
        if (!".mp4".equals(ext)) {
            throw new IllegalArgumentException("unsupported output extension " + ext);
        }
        outputPath = path;
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    /** Prepares the encoders (creates their codecs). */
    public void prepare() throws IOException {
        if (videoEncoder != null) {
            videoEncoder.prepare();
        }
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
    }

    /** Starts the encoders. */
    public void startRecording() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    /** Same as startRecording. */
    public void start() {
        startRecording();
    }

    /** Asks the encoders to finish; the file is closed when the last one has drained. */
    public void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        videoEncoder = null;
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
        audioEncoder = null;
    }

    /** Same as stopRecording. */
    public void stop() {
        stopRecording();
    }

    /** Stops the encoders; a muxer that never started is released at once. */
    public void release() {
        stopRecording();
        synchronized (this) {
            if (!isStarted && startedCount == 0) {
                try {
                    mediaMuxer.release();
                } catch (RuntimeException e) {
                    Log.w(TAG, "release: " + e);
                }
            }
        }
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof VideoEncoder) {
            if (videoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            videoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (audioEncoder != null) {
                throw new IllegalArgumentException("Audio encoder already added.");
            }
            audioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    /** Called by an encoder that has its track; true once all encoders have one and the muxer runs. */
    synchronized boolean startMuxer() {
        startedCount++;
        if (encoderCount > 0 && startedCount == encoderCount) {
            mediaMuxer.start();
            isStarted = true;
            notifyAll();
            Log.v(TAG, "MediaMuxer started");
        }
        return isStarted;
    }

    /** Called by an encoder that has finished; the last one stops and releases the muxer. */
    synchronized void stopMuxer() {
        startedCount--;
        if (encoderCount > 0 && startedCount <= 0) {
            if (isStarted) {
                mediaMuxer.stop();
            }
            mediaMuxer.release();
            isStarted = false;
            Log.v(TAG, "MediaMuxer stopped");
        }
    }

    synchronized int addTrack(MediaFormat format) {
        if (isStarted) {
            throw new IllegalStateException("muxer already started");
        }
        return mediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (startedCount > 0 && isStarted) {
            mediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }
}
