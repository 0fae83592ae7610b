/*
 * Performance listener that receives frame cost, average FPS and per-sample FPS reports and
 * discards all of them.
 */
package com.bokecc.fitness.activity

import com.ixdatia.recorder.api.TDPerformanceListener

/**
 * 性能监听器
 */
class FitnessPlayActivityPerformanceListener internal constructor() : TDPerformanceListener {
    override fun onFrameCost(cost: Long) {
    }

    override fun onAverageFps(fps: Float) {
    }

    override fun onFps(fps: Float) {
    }
}
