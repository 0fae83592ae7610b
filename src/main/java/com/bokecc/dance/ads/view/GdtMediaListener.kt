/*
 * Implements every GDT native media callback as an empty body. Video init, load, playback, pause,
 * resume, stop, completion, click and error events are received and dropped.
 */
package com.bokecc.dance.ads.view

import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.comm.util.AdError

class GdtMediaListener: NativeADMediaListener {
    override fun onVideoClicked() {
    }

    override fun onVideoCompleted() {
    }

    override fun onVideoError(adError: AdError?) {
    }

    override fun onVideoInit() {
    }

    /**
     * The reported duration is not kept.
     */
    override fun onVideoLoaded(videoDuration: Int) {
    }

    override fun onVideoLoading() {
    }

    override fun onVideoPause() {
    }

    override fun onVideoReady() {
    }

    override fun onVideoResume() {
    }

    override fun onVideoStart() {
    }

    override fun onVideoStop() {
    }

}
