/*
 * Holds one captured frame's raw bytes, with its size, dimensions, format and timestamps.
 */
package com.ixdatia.recorder.entry;

/**
 * @Description: 采集的视频/音频连续一帧数据
 */

public class TDAVFrame {
    public byte[] data;
    public int width;
    public int height;
    public int size;
    public int format;
    public long pts;
    public long dts;

    public TDAVFrame() {
    }

    public TDAVFrame(int size) {
        this.size = size;
        // The array length matches size.
        data = new byte[size];
    }

    /**
     * Drops the array reference and zeroes every field, so the object can be refilled.
     */
    public void release() {
        data = null;
        width = 0;
        height = 0;
        size = 0;
        format = 0;
        pts = 0l;
        dts = 0l;
    }
}
