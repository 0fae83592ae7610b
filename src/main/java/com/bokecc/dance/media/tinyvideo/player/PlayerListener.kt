/*
 * Declares the callbacks that IjkVideoPlayer raises from its IjkMediaPlayer listeners, covering
 * preparation, errors, buffering, size, rendering start, bandwidth, seek completion, completion
 * and rotation.
 */
package com.bokecc.dance.media.tinyvideo.player

import tv.danmaku.ijk.media.player.IMediaPlayer

interface PlayerListener {
    fun onPrepared()
    fun onError(player: IMediaPlayer, what: Int, extra: Int)
    fun onBufferingStateChanged(isBuffering: Boolean)
    fun onSeekComplete()
    fun onBufferingUpdate(percent: Int)
    fun onVideoSizeChanged(width: Int, height: Int, sarNum: Int, sarDen: Int)
    fun onRenderingStart()
    fun onNetworkBandwidth(bandwidth: Int)
    fun onCompletion()
    fun onVideoRotationChanged()

    /**
     * No-op implementation that IjkVideoPlayer holds until setListener is called, so every
     * callback can be invoked without a null check.
     */
    class EmptyPlayerListener : PlayerListener {
        override fun onPrepared() {}
        override fun onError(player: IMediaPlayer, what: Int, extra: Int) {}
        override fun onBufferingStateChanged(isBuffering: Boolean) {}
        override fun onSeekComplete() {}
        override fun onBufferingUpdate(percent: Int) {}
        override fun onVideoSizeChanged(width: Int, height: Int, sarNum: Int, sarDen: Int) {}
        override fun onRenderingStart() {}
        override fun onNetworkBandwidth(bandwidth: Int) {}
        override fun onCompletion() {}
        override fun onVideoRotationChanged() {}
    }
}
