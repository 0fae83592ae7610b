/*
 * Callback interface that takes one frame as a ByteBuffer, along with an int frame type, the
 * texture width and height, and a long timestamp.
 */
package com.ixdatia.recorder.api;

import java.nio.ByteBuffer;

public interface FrameDataListener {
    void onFrameData(int frameType, ByteBuffer frameData,
                     int textureWidth, int textureHeight,
                     long timestamp);
}
