// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.framework;

import java.nio.ByteBuffer;

/** A video frame held in memory. */
public class ImgBufFrame {
    public final ImgBufFormat format;
    public final ByteBuffer buf;
    public final long pts;

    public ImgBufFrame(ImgBufFormat format, ByteBuffer buf, long pts) {
        this.format = format;
        this.buf = buf;
        this.pts = pts;
    }
}
