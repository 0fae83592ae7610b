package com.ixdatia.recorder.rtcManager.framework;

/**
 * Format of an image buffer: pixel format, size and row stride.
 */
public class ImgBufferFormat {
    public int format;
    public int width;
    public int height;
    public int stride;

    public ImgBufferFormat(int format, int width, int height, int stride) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.stride = stride;
    }
}
