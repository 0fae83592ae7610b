package com.bokecc.dance.media.tinyvideo

import android.view.Surface
import android.view.View
import com.bokecc.dance.media.interfaces.VideoPageView
import com.bokecc.dance.media.controller.PlayStateController

abstract class TinyVideoPlayHolder(view: View) : TinyVideoItemHolder(view) {

    abstract fun hasPlayableSource(): Boolean

    abstract fun getPlaybackState(): PlayStateController
    val playbackState: PlayStateController
        @JvmName("currentPlaybackState") get() = getPlaybackState()

    abstract fun setVideoSize(videoWidth: Int?, videoHeight: Int?)

    abstract fun startPlayback()

    abstract fun stopPlayback()

    open fun onHide() {}

    open fun onShow() {}

    abstract fun release()

    abstract fun setVideoRotation(rotationDegree: Int)

    /**
     * TinyVideoPlayHelper compares this by identity with the player's surface. A match means this
     * holder owns the shared player.
     */
    abstract fun getSurface2(): Surface?
    val surface2: Surface?
        @JvmName("currentSurface2") get() = getSurface2()

    abstract fun getVideoView(): VideoTextureView?

    abstract fun getPlayerControl(): VideoPageView?
}
