package com.ixdatia.recorder.api;

/**
 * Rendering performance: the current and average frame rate and the cost of one frame in ms.
 */
public interface TDPerformanceListener {
    void onFps(float fps);

    void onFrameCost(long costTime);

    void onAverageFps(float fps);
}
