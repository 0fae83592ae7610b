/*
 * Plays downloaded audio files through one IjkMediaPlayer and keeps a position in an observable
 * playlist so playback can move from track to track. play loads a path asynchronously, or only
 * resumes when that path is already loaded, and each start or pause pushes a (state, path) pair to
 * subscribers of observeState. locateIndex, playAt and the completion listener share the index
 * field, and playAt wraps past the end of the list back to the start. Play-time events depend on
 * order: callers report before switching, pausing or releasing, then set startTime and mp3Id after
 * play.
 */
package com.bokecc.features.download

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.features.download.data.DownloadUIData
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.security.InvalidParameterException

class MusicPlayer {
    companion object

    /**
     * Playlist position. locateIndex and playAt set it, and the completion listener reads it to
     * pick the next track.
     */
    private var index = 0
    /**
     * Epoch millis when timing began. 0 means no timing is running, so reportPlayTime sends
     * nothing.
     */
    private var startTime = 0L
    private var repeatSingle = false
    private var playlist: MutableObservableList<DownloadUIData>? = null
    private var mp3Id = "-1"
    private var currentPath = ""
    /**
     * Emits (state, currentPath) pairs. Because it is a PublishSubject, a subscriber sees only
     * events sent after it subscribes.
     */
    private val stateSubject: PublishSubject<Pair<Int, String>> = PublishSubject.create()
    private var player: IjkMediaPlayer = IjkMediaPlayer()

    fun getCurrentPath(): String {
        return this.currentPath
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun setMp3Id(mp3Id: String) {
        this.mp3Id = mp3Id
    }

    fun isRepeatSingle(): Boolean {
        return this.repeatSingle
    }

    fun setRepeatSingle(repeatSingle: Boolean) {
        this.repeatSingle = repeatSingle
        this.player.setLooping(!this.repeatSingle);
    }

    fun setPlaylist(mutableObservableList: MutableObservableList<DownloadUIData>) {
        this.playlist = mutableObservableList
        locateIndex(-1, this.currentPath)
    }

    fun isPlaying(): Boolean {
        // Any exception from the player counts as not playing.
        return try {
            this.player.isPlaying
        } catch (e: Exception) {
            false
        }
    }

    fun observeState(): Observable<Pair<Int, String>> {
        // hide() stops callers from casting back to the subject and pushing their own states.
        return this.stateSubject.hide()
    }

    /**
     * An index other than -1 wins; otherwise the first entry whose filePath equals path sets index,
     * and no match leaves it unchanged.
     */
    fun locateIndex(newIndex: Int, path: String) {
        if (newIndex != -1) {
            index = newIndex
        } else if (path.length > 0) {
            playlist?.run {
                for (position in 0 until size) {
                    val filePath = get(position).music?.data?.filePath
                    // Matches only a non-null, non-empty filePath equal to path, and the return
                    // keeps the first match.
                    if (!(filePath == null || filePath.length <= 0 || filePath != path)) {
                        index = position
                        return
                    }
                }
            }
        }
    }

    fun play(path: String, state: Int = -2) {
        try {
            // The path is already loaded, so this resumes without a reset or reload, for example
            // after pause.
            if (this.currentPath == path) {
                this.player.start()
                notifyState(state)
                return
            }
            // If this throws, for example from a released player, play aborts with nothing loaded
            // and currentPath unchanged.
            this.player.reset()
        } catch (e: Exception) {
            e.printStackTrace()
            return;
        }
        try {
            ensureVolume()
            this.player.reset()
            this.player.setDataSource(path)
            this.player.setLooping(!repeatSingle)
            // currentPath changes only after setDataSource succeeds; a throw in this block clears
            // it so the next play of any path reloads the source.
            this.currentPath = path
            this.player.prepareAsync()
            // Start and the state event wait until preparation finishes, so play returns before
            // any audio begins.
            this.player.setOnPreparedListener {
                player.start()
                notifyState(state)
            };
            // When not looping a single track, move on to the next one in the playlist
            this.player.setOnCompletionListener {
                if (this.isRepeatSingle()) {
                    index += 1
                    playAt(index)
                }
            };
        } catch (e: Exception) {
            this.currentPath = ""
            e.printStackTrace()
            return
        }
    }

    private fun playAt(position: Int) {
        // With no playlist set there is nothing to advance to.
        val list = this.playlist ?: return
        // Past the end wraps to the start: with 5 tracks, position 5 plays index 0 and stores 0.
        val wrapped = if (position >= list.size) 0 else position
        this.index = wrapped
        val path =
            list.get(wrapped).music?.data?.filePath
        // A missing or empty path is reported to the crash service, and playback stops there
        // instead of skipping ahead.
        if (path == null || path.length <= 0) {
            CrashReport.postCatchedException(InvalidParameterException("准备播放空音乐"))
        } else {
            play(path)
        }
    }

    fun pause(state: Int) {
        try {
            // The state is sent before pausing. If isPlaying throws, the catch still sends it.
            if (this.player.isPlaying) {
                notifyState(state)
                this.player.pause()
            }
        } catch (e: Exception) {
            notifyState(state)
        }
    }

    private fun notifyState(state: Int) {
        // -3 marks a silent call: the player acts but observers receive nothing.
        if (state != -3) {
            this.stateSubject.onNext(Pair(state, this.currentPath))
        }
    }

    fun release() {
        // Errors from stop or release are swallowed, so repeated calls never throw out of here.
        try {
            this.player.stop()
            this.player.release()
        } catch (e: Exception) {
        }
    }

    // Shows a hint when the music stream volume is muted
    private fun ensureVolume() {
        // Handler() binds to the calling thread's Looper and throws on a thread without one;
        // play's catch then clears currentPath. Otherwise the hint appears 1000 ms later.
        if ((GlobalApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(
                AudioManager.STREAM_MUSIC
            ) == 0
        ) {
            Handler().postDelayed(
                VolumeHintTask,
                1000
            )
        }
    }

    fun reportPlayTime(source: String) {
        // Reports only while a timed track is still playing.
        if (this.startTime > 0 && isPlaying()) {
            val hashMap =
                HashMapReplaceNull<String, Any>()
            hashMap["event_id"] = "e_download_page_mp3_pt"
            hashMap["p_mp3id"] = this.mp3Id
            hashMap["p_source"] = source
            // Whole seconds, truncated: a start 90,500 ms ago gives 90.
            hashMap["p_time"] = (System.currentTimeMillis() - this.startTime) / 1000
            EventLog.sendEvent(hashMap)
            // Zeroing prevents the same span from being reported twice until setStartTime runs
            // again.
            this.startTime = 0
        }
    }

    /**
     * A single stateless Runnable, so every hint reuses one instance and holds no reference to the
     * player.
     */
    private object VolumeHintTask : Runnable {
        override fun run() {
            ToastUtil.getInstance().showToastSafe(
                GlobalApplication.getAppContext(),
                "调大音量才能听到声音哦~"
            )
        }
    }
}
