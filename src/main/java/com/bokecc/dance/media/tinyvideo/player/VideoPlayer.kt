/*
 * Player contract implemented by IjkVideoPlayer. There, setSeekAtStart and setAccurateSeek take
 * effect only when called before setDataSource, which applies the options and starts asynchronous
 * preparation.
 */
package com.bokecc.dance.media.tinyvideo.player

import android.content.Context
import android.view.Surface

interface VideoPlayer {
    fun setDataSource(context: Context, url: String?)
    fun setSurface(surface: Surface)
    fun setListener(listener: PlayerListener)
    fun setLogPath(path: String?)
    fun setAccurateSeek(accurate: Boolean)
    fun setSeekAtStart(position: Long)
    fun setSpeed(speed: Float)
    fun setVolume(left: Float, right: Float)
    fun setLogEnabled(enabled: Boolean)
    fun isPlaying(): Boolean
    fun getDuration(): Long
    fun getCurrentPosition(): Long
    fun start()
    fun pause()
    fun stop()
    fun reset()
    fun seekTo(position: Long)
    fun isPrepared(): Boolean
}
