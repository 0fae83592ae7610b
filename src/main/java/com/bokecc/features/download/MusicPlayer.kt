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

/**
 * Wraps one IjkMediaPlayer and a playlist position; state changes go out as (code, current path)
 * pairs through stateSubject.
 */
class MusicPlayer {
    companion object

    private var index = 0
    private var startTime = 0L
    private var repeatSingle = false
    private var playlist: MutableObservableList<DownloadUIData>? = null
    private var mp3Id = "-1"
    private var currentPath = ""
    private val stateSubject: PublishSubject<Pair<Int, String>> = PublishSubject.create()
    private var player: IjkMediaPlayer = IjkMediaPlayer()

    fun getCurrentPath(): String {
        return this.currentPath
    }

    fun setStartTime(startTime2: Long) {
        this.startTime = startTime2
    }

    fun setMp3Id(str: String) {
        this.mp3Id = str
    }

    fun isRepeatSingle(): Boolean {
        return this.repeatSingle
    }

    fun setRepeatSingle(z: Boolean) {
        this.repeatSingle = z
        this.player.setLooping(!this.repeatSingle);
    }

    fun setPlaylist(mutableObservableList: MutableObservableList<DownloadUIData>) {
        this.playlist = mutableObservableList
        // Re-finds the current track by path so index matches the new list; with an empty
        // currentPath index is left as it was.
        locateIndex(-1, this.currentPath)
    }

    fun isPlaying(): Boolean {
        return try {
            this.player.isPlaying
        } catch (e: Exception) {
            false
        }
    }

    fun observeState(): Observable<Pair<Int, String>> {
        return this.stateSubject.hide()
    }

    /**
     * An index other than -1 wins; otherwise the first entry whose filePath equals str sets index,
     * and no match leaves it unchanged.
     */
    fun locateIndex(i: Int, str: String) {
        if (i != -1) {
            index = i
        } else if (str.length > 0) {
            playlist?.run {
                for (i2 in 0 until size) {
                    val str2 = get(i2).music?.data?.filePath
                    if (!(str2 == null || str2.length <= 0 || str2 != str)) {
                        index = i2
                        return
                    }
                }
            }
        }
    }

    fun play(path: String, i: Int = -2) {
        try {
            // Same path already loaded: resume without reset, keeping the prepared source and
            // position.
            if (this.currentPath == path) {
                this.player.start()
                notifyState(i)
                return
            }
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
            this.player.setOnPreparedListener {
                player.start()
                notifyState(i)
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

    private fun playAt(i: Int) {
        val mutableObservableList = this.playlist ?: return
        // Past the end wraps to the start: with 5 tracks, i = 5 plays index 0 and stores 0.
        val size = if (i >= mutableObservableList.size) 0 else i
        this.index = size
        val str =
            mutableObservableList.get(size).music?.data?.filePath
        // An empty path is reported, not played, but index has already moved.
        if (str == null || str.length <= 0) {
            CrashReport.postCatchedException(InvalidParameterException("准备播放空音乐"))
        } else {
            play(str)
        }
    }

    fun pause(i: Int) {
        try {
            // Emits only when actually playing; if isPlaying throws, the state is still emitted.
            if (this.player.isPlaying) {
                notifyState(i)
                this.player.pause()
            }
        } catch (e: Exception) {
            notifyState(i)
        }
    }

    private fun notifyState(i: Int) {
        // A code of -3 suppresses the emission.
        if (i != -3) {
            this.stateSubject.onNext(Pair(i, this.currentPath))
        }
    }

    fun release() {
        try {
            this.player.stop()
            this.player.release()
        } catch (e: Exception) {
        }
    }

    // Shows a hint when the music stream volume is muted
    private fun ensureVolume() {
        if ((GlobalApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(
                AudioManager.STREAM_MUSIC
            ) == 0
        ) {
            // Handler() binds to the calling thread's Looper, so this must run on such a thread;
            // the hint shows 1 s later.
            Handler().postDelayed(
                VolumeHintTask,
                1000
            )
        }
    }

    fun reportPlayTime(str: String) {
        // startTime is cleared after sending so one span is never reported twice; nothing is sent
        // while paused.
        if (this.startTime > 0 && isPlaying()) {
            val hashMap =
                HashMapReplaceNull<String, Any>()
            hashMap["event_id"] = "e_download_page_mp3_pt"
            hashMap["p_mp3id"] = this.mp3Id
            hashMap["p_source"] = str
            // Whole seconds by integer division: started at 10,000 ms, now 73,500 ms gives 63.
            hashMap["p_time"] = (System.currentTimeMillis() - this.startTime) / 1000
            EventLog.sendEvent(hashMap)
            this.startTime = 0
        }
    }

    private object VolumeHintTask : Runnable {
        override fun run() {
            ToastUtil.getInstance().showToastSafe(
                GlobalApplication.getAppContext(),
                "调大音量才能听到声音哦~"
            )
        }
    }
}
