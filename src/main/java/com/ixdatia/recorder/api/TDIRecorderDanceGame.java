/*
 * Small contract: shot takes a long time value, and setFrameDataListener returns the instance so
 * it can chain.
 */
package com.ixdatia.recorder.api;

public interface TDIRecorderDanceGame {
    void shot(long time);
    void destroy();
    TDIRecorderDanceGame setFrameDataListener(FrameDataListener listener);
}
