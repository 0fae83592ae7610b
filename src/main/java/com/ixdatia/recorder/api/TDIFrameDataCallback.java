/*
 * Single-method callback that receives one frame's bytes with a type code, a width and a
 * timestamp. Unlike FrameDataListener, it uses a byte array and passes no height.
 */
package com.ixdatia.recorder.api;

public interface TDIFrameDataCallback {

    /**
     * @param timestamp 产生一帧数据的时间戳
     */
    void onFrameData(int type, byte[] oesTexture, int oesTextureWidth, long timestamp);
}
