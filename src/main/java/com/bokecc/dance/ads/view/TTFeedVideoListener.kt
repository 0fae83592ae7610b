/*
 * Implements each TT feed video callback as an empty body. Load, play, pause, continue, progress,
 * completion and error events all pass without effect.
 */
package com.bokecc.dance.ads.view

import com.bytedance.sdk.openadsdk.TTFeedAd

class TTFeedVideoListener : TTFeedAd.VideoAdListener {

    override fun onVideoLoad(ad: TTFeedAd?) {

    }

    override fun onVideoError(errorCode: Int, extraCode: Int) {
    }

    override fun onVideoAdStartPlay(ad: TTFeedAd?) {
    }

    override fun onVideoAdPaused(ad: TTFeedAd?) {
    }

    override fun onVideoAdContinuePlay(ad: TTFeedAd?) {
    }

    override fun onProgressUpdate(current: Long, duration: Long) {
    }

    override fun onVideoAdComplete(ad: TTFeedAd?) {
    }

}
