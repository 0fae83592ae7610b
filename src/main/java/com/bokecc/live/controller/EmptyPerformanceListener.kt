/*
 * Performance listener that drops every FPS, frame-cost and average-FPS report it receives.
 */
package com.bokecc.live.controller

import com.ixdatia.recorder.api.TDPerformanceListener

class EmptyPerformanceListener : TDPerformanceListener {
    override fun onFps(fps: Float) {
    }

    override fun onFrameCost(costTime: Long) {
    }

    override fun onAverageFps(fps: Float) {
    }
}
