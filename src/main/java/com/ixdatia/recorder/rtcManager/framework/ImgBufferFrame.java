package com.ixdatia.recorder.rtcManager.framework;

import java.nio.ByteBuffer;

/**
 * An image buffer with its format and presentation time.
 */
public class ImgBufferFrame {
    public ImgBufferFormat format;
    public ByteBuffer buf;
    public long pts;

    public ImgBufferFrame(ImgBufferFormat format, ByteBuffer buf, long pts) {
        this.format = format;
        this.buf = buf;
        this.pts = pts;
    }
}
