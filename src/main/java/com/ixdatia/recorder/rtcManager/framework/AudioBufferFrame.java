package com.ixdatia.recorder.rtcManager.framework;

import java.nio.ByteBuffer;

/**
 * A PCM buffer with its format and presentation time.
 */
public class AudioBufferFrame {
    public AudioBufferFormat format;
    public ByteBuffer buf;
    public long pts;

    public AudioBufferFrame(AudioBufferFormat format, ByteBuffer buf, long pts) {
        this.format = format;
        this.buf = buf;
        this.pts = pts;
    }
}
