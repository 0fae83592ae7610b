/*
 * Gives one Surface a guarded handle on the SinglePlayer, which defaults to getInstance(). Most
 * controls act only while the player's current surface equals this delegate's surface; when
 * another surface holds the player, they do nothing and the getters report 0 or false. A path set
 * before any surface exists is held in pendingPath and pendingExtra and opened by the next
 * setSurface. pauseSavingPosition records the position that recoverPlayback later restores by
 * reattaching the surface, setting the seek position and reopening videoPath.
 */
package com.bokecc.dance.player.delegate

import android.util.Log
import android.view.Surface
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.media.tinyvideo.player.CodedResult
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import io.reactivex.Observable

/**
 * Wraps SinglePlayer operations for a single surface, including playback recovery.
 */
class MediaPlayerDelegate(
    private val player: SinglePlayer = SinglePlayer.getInstance()
) {
    private val TAG: String = "MediaPlayerDelegate"

    /**
     * Compared with player.getSurface() by equality in almost every guard, and changed only
     * through setSurface.
     */
    var surface: Surface? = null
        private set
    var videoPath: String = ""
        private set
    /**
     * Updated only by pauseSavingPosition and read only by recoverPlayback.
     */
    var position: Long = 0
        private set
    // Path requested before a surface was available; opened once one is set
    private var pendingPath: String? = null
    // Extra that goes with pendingPath, when one was given
    private var pendingExtra: String? = null

    fun setSurface(s: Surface?) {
        // The player's surface is switched before the pending open is queued. A deferred path is
        // still queued even when the new surface is null.
        player.setSurface(s)
        val path = pendingPath
        if (path != null) {
            val extra = pendingExtra
            // A non-null extra can only have come from setVideoPathWithExtra, which stores "" for
            // a null extra, so that open uses the three-argument form.
            if (extra != null) player.queueOpenUrl(path, false, extra) else player.queueOpenUrl(path)
            pendingPath = null
            pendingExtra = null
        }
        surface = s
    }

    fun observeState(): Observable<CodedResult> {
        // The filter is checked per item, so items are dropped for as long as another surface
        // holds the player.
        return player.stateStream.filter { isSurfaceAttached() }
    }

    fun observeStateChanges(): Observable<CodedResult> {
        return player.eventStream.filter { isSurfaceAttached() }
    }

    fun isReady(): Boolean {
        return isSurfaceAttached() && player.isPrepared
    }

    fun isStateValid(): Boolean {
        // Only the state codes 4 and -1 count as invalid, and this check does not look at surface
        // ownership.
        val state = player.state
        return state.code != 4 && state.code != -1
    }

    fun getCurrentPosition(): Long {
        return if (player.getSurface() == surface) player.currentPosition else 0L
    }

    fun getDuration(): Long {
        return if (player.getSurface() == surface) player.duration else 0L
    }

    /**
     * For example, a position of 30000 and a duration of 120000 give 0.25 × 100 = 25. The result
     * is 0 whenever the duration is 0, which includes every case where the surface is not
     * attached.
     */
    fun getProgressPercent(): Int {
        val duration = getDuration()
        if (duration == 0L) return 0
        return ((getCurrentPosition().toFloat() / duration) * 100).toInt()
    }

    fun isPlaying(): Boolean {
        return if (player.getSurface() == surface) player.isPlaying else false
    }

    fun reset() {
        // The player is reset only when this delegate owns it, but the second log line is written
        // every time.
        if (player.getSurface() == surface) {
            player.setCompleted(false)
            player.reset()
            Log.d(TAG, "reset!")
        }
        Log.d(TAG, "reset..")
    }

    fun pauseSavingPosition() {
        if (player.getSurface() == surface) {
            player.pause()
            // The position is read after the pause so that it matches the frame where playback
            // stopped.
            position = player.currentPosition
        }
    }

    fun start() {
        if (player.getSurface() == surface) {
            player.start()
        }
    }

    fun setVolume(vol: Float) {
        if (player.getSurface() == surface) {
            player.setVolume(vol)
        }
    }

    fun updatePosition(pos: Long) {
        if (player.getSurface() == surface) {
            player.setSeekPosition(pos)
        }
    }

    /**
     * Returns the result of queueOpenUrl when a surface exists. Otherwise it defers the path,
     * clears any earlier extra so the later open uses the one-argument form, and returns true.
     */
    fun setVideoPath(path: String): Boolean {
        AppLogger.info(TAG, " setVideoPath $path")
        player.setCompleted(false)
        videoPath = path
        val s = surface
        return if (s != null) {
            player.setSurface(s)
            player.queueOpenUrl(path)
        } else {
            pendingPath = path
            pendingExtra = null
            true
        }
    }

    fun setVideoPathWithExtra(path: String, extra: String?): Boolean {
        AppLogger.info(TAG, " setVideoPath $path")
        player.setCompleted(false)
        videoPath = path
        val s = surface
        return if (s != null) {
            player.setSurface(s)
            player.queueOpenUrl(path, false, extra ?: "")
        } else {
            pendingPath = path
            pendingExtra = extra ?: ""
            true
        }
    }

    /**
     * The flag is passed to setCompleted, which setVideoPath, reset and recoverPlayback all set
     * back to false, so looping must be set again after any of those calls.
     */
    fun setLooping(looping: Boolean) {
        player.setCompleted(looping)
    }

    fun setSpeed(speed: Float) {
        if (player.getSurface() == surface) {
            player.setSpeed(speed)
        }
    }

    fun seekTo(pos: Long) {
        if (player.getSurface() == surface) {
            AppLogger.info(TAG, " seekTo ")
            player.seekTo(pos)
        }
    }

    /**
     * Differs from seekTo in that it calls seekWhilePlaying on the player.
     */
    fun pureSeekTo(pos: Long) {
        if (player.getSurface() == surface) {
            AppLogger.info(TAG, " pureSeekTo ")
            player.seekWhilePlaying(pos)
        }
    }

    fun recoverPlayback() {
        // This method has no ownership guard, so it takes the player from whichever surface held
        // it. It reopens videoPath without any extra, even if the path was first set with one.
        player.setCompleted(false)
        player.setSurface(surface)
        player.setSeekPosition(position)
        player.queueOpenUrl(videoPath)
    }

    /** True once this delegate's video has been buffered to the end, so it needs no reload. */
    fun isCacheComplete(): Boolean {
        return isSurfaceAttached() && player.bufferPercent >= 100
    }

    /**
     * A null surface never counts as attached, even when the player's surface is also null.
     */
    fun isSurfaceAttached(): Boolean {
        return surface != null && player.getSurface() == surface
    }
}
