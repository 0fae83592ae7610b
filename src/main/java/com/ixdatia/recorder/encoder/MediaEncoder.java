package com.ixdatia.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.ixdatia.recorder.rtmp.EncodedDataSink;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Base of the hardware encoders: a thread drains the MediaCodec output into the muxer (and into a
 * sink for streaming) whenever a frame is announced through renderLatest(), and finishes the
 * stream after stopRecording().
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = "MediaEncoder";
    protected static final int TIMEOUT_USEC = 10000;

    /** Encoder life cycle: prepared (codec ready), stopped (stop asked), destroyed (all written). */
    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onDestroy(MediaEncoder encoder);
    }

    protected final Object sync = new Object();
    protected volatile boolean capturing;
    private int requestDrain;
    protected volatile boolean requestStop;
    protected boolean eos;
    protected boolean muxerStarted;
    protected int trackIndex;
    protected MediaCodec mediaCodec;
    protected final WeakReference<MediaMuxerWrapper> weakMuxer;
    private MediaCodec.BufferInfo bufferInfo;
    protected final MediaEncoderListener listener;
    protected EncodedDataSink sink;
    protected int sinkType;
    private long prevOutputPTSUs = 0;
    /** Offscreen encoding: timestamps follow the frame count, not the clock. */
    private boolean realtime = true;
    private long frameIntervalUs;
    private long outputFrames;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        if (listener == null) {
            throw new NullPointerException("MediaEncoderListener is null");
        }
        if (muxer == null) {
            throw new NullPointerException("MediaMuxerWrapper is null");
        }
        weakMuxer = new WeakReference<>(muxer);
        muxer.addEncoder(this);
        this.listener = listener;
        synchronized (sync) {
            bufferInfo = new MediaCodec.BufferInfo();
            new Thread(this, getClass().getSimpleName()).start();
            try {
                sync.wait();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Encoded frames also go to sink; type is the FLV tag type (8 audio, 9 video). */
    protected void setSink(EncodedDataSink sink, int type) {
        this.sink = sink;
        this.sinkType = type;
    }

    /**
     * Realtime encoders stamp frames with the clock; others (offscreen, faster or slower than
     * real time) with frame count times the frame interval (40 ms unless set).
     */
    public MediaEncoder setRealtime(boolean realtime) {
        this.realtime = realtime;
        return this;
    }

    /** The frame interval in microseconds; once set, frames are stamped with count times interval. */
    public MediaEncoder setFrameInterval(long frameIntervalUs) {
        this.frameIntervalUs = frameIntervalUs;
        return this;
    }

    /** Announces a new frame; false when the encoder is not capturing. */
    public boolean renderLatest() {
        synchronized (sync) {
            if (!capturing || requestStop) {
                return false;
            }
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        synchronized (sync) {
            requestStop = false;
            requestDrain = 0;
            sync.notify();
        }
        boolean isRunning = true;
        boolean localRequestStop;
        boolean localRequestDrain;
        while (isRunning) {
            synchronized (sync) {
                localRequestStop = requestStop;
                localRequestDrain = (requestDrain > 0);
                if (localRequestDrain) {
                    requestDrain--;
                }
            }
            if (localRequestStop) {
                drain();
                signalEndOfStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (sync) {
                    try {
                        sync.wait();
                    } catch (final InterruptedException e) {
                        break;
                    }
                }
            }
        }
        synchronized (sync) {
            requestStop = true;
            capturing = false;
        }
    }

    protected abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (sync) {
            capturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            if (!capturing || requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    /** Releases the codec and tells the muxer this track is done. */
    protected void release() {
        try {
            listener.onStopped(this);
        } catch (final Exception e) {
            Log.e(TAG, "failed onStopped", e);
        }
        capturing = false;
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (final Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
            mediaCodec = null;
        }
        if (muxerStarted) {
            final MediaMuxerWrapper muxer = weakMuxer.get();
            if (muxer != null) {
                try {
                    muxer.stopMuxer();
                } catch (final Exception e) {
                    Log.e(TAG, "failed stopping muxer", e);
                }
            }
        }
        bufferInfo = null;
        try {
            listener.onDestroy(this);
        } catch (final Exception e) {
            Log.e(TAG, "failed onDestroy", e);
        }
    }

    /** Queues the end of stream into the codec's input. */
    protected void signalEndOfStream() {
        encode(null, 0, getPTSUs());
    }

    /** Feeds length bytes of buffer (null for end of stream) into the codec's input. */
    protected void encode(final ByteBuffer buffer, final int length, final long presentationTimeUs) {
        if (!capturing || mediaCodec == null) {
            return;
        }
        while (capturing) {
            final int inputBufferIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputBufferIndex >= 0) {
                final ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
                inputBuffer.clear();
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }
                if (length <= 0) {
                    eos = true;
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                } else {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
                }
                break;
            }
        }
    }

    /** Moves the codec's output into the muxer (and sink) until it has nothing more for now. */
    protected void drain() {
        if (mediaCodec == null) {
            return;
        }
        final MediaMuxerWrapper muxer = weakMuxer.get();
        if (muxer == null) {
            Log.w(TAG, "muxer is unexpectedly null");
            return;
        }
        int count = 0;
        while (capturing) {
            final int encoderStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!eos) {
                    if (++count > 5) {
                        break;
                    }
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                final MediaFormat format = mediaCodec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                muxerStarted = true;
                if (!muxer.startMuxer()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (encoderStatus >= 0) {
                final ByteBuffer encodedData = mediaCodec.getOutputBuffer(encoderStatus);
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if (sink != null) {
                        sink.sendFrame(encodedData, bufferInfo.size, 0, sinkType == 9);
                    }
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    count = 0;
                    if (!muxerStarted) {
                        throw new RuntimeException("drain: muxer hasn't started");
                    }
                    if (frameIntervalUs > 0 || !realtime) {
                        bufferInfo.presentationTimeUs = outputFrames++ * (frameIntervalUs > 0 ? frameIntervalUs : 40000L);
                    } else {
                        bufferInfo.presentationTimeUs = getPTSUs();
                    }
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    prevOutputPTSUs = bufferInfo.presentationTimeUs;
                    if (sink != null) {
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        sink.sendFrame(encodedData, bufferInfo.size, bufferInfo.presentationTimeUs / 1000, sinkType == 9);
                    }
                }
                mediaCodec.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    capturing = false;
                    break;
                }
            }
        }
    }

    /** A presentation time in microseconds that never goes back. */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < prevOutputPTSUs) {
            result = prevOutputPTSUs;
        }
        return result;
    }
}
