/*
 * Runs one underlying video player on its own thread and republishes its callbacks as two Rx
 * streams. Most control calls enqueue a lambda on a blocking deque, and a dedicated thread drains
 * that deque forever, so player calls run one at a time in the order they were queued. Opening a
 * url clears pending tasks, resets the player, attaches the current surface and sets the data
 * source. Once the player is prepared, the listener applies any reserved seek and speed and then
 * auto-starts. Lifecycle changes are kept in state and pushed to stateStream, while size,
 * bandwidth, buffering-percent and seek events go to eventStream.
 */
package com.bokecc.dance.media.tinyvideo.player

import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import com.bokecc.basic.utils.AesCrypto
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.dance.app.GlobalApplication
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.concurrent.LinkedBlockingDeque
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Instances come only from the two lazily created singletons in the companion, and each one owns
 * its own player, task queue and thread.
 */
class SinglePlayer private constructor(index: Int = 0) {

    /**
     * The JvmName annotations rename the generated accessors so the explicit getSurface and
     * setSurface below can coexist on the JVM. The surface is read when a queued open task runs,
     * not when it is enqueued.
     */
    var surface: Surface? = null
        @JvmName("surfaceValue") get
        @JvmName("setSurfaceValue") set
    fun getSurface(): Surface? = surface
    fun setSurface(s: Surface?) {
        surface = s
    }

    /**
     * When true, onCompletion seeks to 0 and starts again, so the video loops.
     */
    private var isCompleted: Boolean = false

    /**
     * Set true by openUrl, cleared by onRenderingStart and overwritten by each buffering-state
     * callback.
     */
    private var tmpIsBuffering = false

    private var isMuted = false

    private var player: VideoPlayer = IjkVideoPlayer()

    private val stateSubject = PublishSubject.create<CodedResult>()

    private val eventSubject = PublishSubject.create<CodedResult>()

    /**
     * Starts with code 8, the same code onCompletion publishes.
     */
    var state: CodedResult = CodedResult.ofCode(8)
        private set

    /** The latest buffering percent of the open video; 0 again whenever a new url is opened. */
    var bufferPercent: Int = 0
        private set

    /**
     * Speed waiting for the next prepare. onPrepared applies it and then stores 0, and 0 means
     * nothing is pending.
     */
    private var reservedSpeed: Float = 1.0f
    /**
     * Set back to true on every open, so a pause from an earlier video does not carry over. A
     * pause that arrives before prepare sets it false, and onPrepared then skips start.
     */
    private var autoStart: Boolean = true
    /**
     * Zero means no pending seek, so a reserved seek to position 0 is never replayed.
     */
    private var reservedSeekPosition: Long = 0

    /**
     * Unbounded FIFO of player tasks. Opening a url, stop and a main-thread reset each clear it
     * first, which drops any work not yet run.
     */
    private val taskQueue = LinkedBlockingDeque<() -> Unit>()

    private val playerListener = object : PlayerListener {
        override fun onNetworkBandwidth(bandwidth: Int) {
            dispatchEvent(CodedResult.ofCodeAndData(2, bandwidth))
        }

        override fun onVideoSizeChanged(
            videoWidth: Int,
            videoHeight: Int,
            sarNum: Int,
            sarDen: Int
        ) {
            dispatchEvent(
                CodedResult.ofCodeAndData(
                    0,
                    VideoSizeInfo(videoWidth, videoHeight, sarNum, sarDen)
                )
            )
        }

        override fun onBufferingUpdate(percent: Int) {
            dispatchEvent(CodedResult.ofCodeAndData(1, percent))
            bufferPercent = percent

        }

        override fun onSeekComplete() {
            dispatchEvent(CodedResult.ofCode(4))
        }

        // The order is: publish code 1, then the reserved seek, then the reserved speed, then
        // start. For example, setReservedSeekPosition(5000) before an open leads to seekTo(5000)
        // here, and reservedSeekPosition goes back to 0 once the player accepts it.
        override fun onPrepared() {
            updateState(CodedResult.ofCode(1))
            if (reservedSeekPosition != 0L) {
                seekTo(reservedSeekPosition)
            }
            if (reservedSpeed != 0f) {
                player.setSpeed(reservedSpeed)
                reservedSpeed = 0f
            }
            // autoStart is false only when pause ran while the player was unprepared.
            if (autoStart) {
                start()
            }
        }

        override fun onRenderingStart() {
            tmpIsBuffering = false
            AppLogger.debug(TAG, "onRender")
            updateState(CodedResult.ofCode(2))
        }

        override fun onBufferingStateChanged(buffering: Boolean) {
            tmpIsBuffering = buffering
            AppLogger.debug(TAG, "onBuffering : tmpIsBuffering-> $buffering")
            updateState(CodedResult.ofCodeAndData(3, buffering))
        }

        override fun onError(player: IMediaPlayer, what: Int, extra: Int) {
            AppLogger.debug(TAG, "onError what:$what,extra:$extra")
            updateState(CodedResult.ofCodeAndData(4, Pair(what, extra)))
        }

        // Publishes code 8 first and then, if looping is enabled, restarts from 0. start runs
        // inline because this is not the main thread.
        override fun onCompletion() {
            AppLogger.debug(TAG, "onCompletion - $isCompleted")
            updateState(CodedResult.ofCode(8))
            if (isCompleted) {
                seekTo(0)
                start()
            }
        }

        override fun onVideoRotationChanged() {
            AppLogger.debug(TAG, "onVideoSeekRenderingStart")
        }
    }

    // 串行执行播放器任务的线程
    private val playerThread: Thread = Thread({
        while (true) taskQueue.take().invoke()
    }, "playerHT").apply {
        // 5 + 5 = 10, which equals Thread.MAX_PRIORITY.
        priority = Thread.NORM_PRIORITY + 5
        start()
    }

    init {
        player.setListener(playerListener)
    }

    companion object {
        private const val TAG = "SinglePlayer"

        private val sInst by lazy { SinglePlayer() }
        private val secondInst by lazy { SinglePlayer() }


        @JvmStatic
        val instance: SinglePlayer
            @JvmName("instanceValue") get() = sInst

        @JvmStatic
        fun getInstance(): SinglePlayer = sInst

        val secondInstance: SinglePlayer
            get() = secondInst
    }


    val currentPosition: Long
        /**
         * Reports 0 until the player is prepared.
         */
        @JvmName("currentPositionValue") get() = if (player.isPrepared()) player.getCurrentPosition() else 0
    fun getCurrentPosition(): Long = currentPosition

    val duration: Long
        /**
         * Reports 1 rather than 0 while unprepared, so progress becomes 0 / 1 = 0 instead of
         * dividing by zero.
         */
        @JvmName("durationValue") get() = if (player.isPrepared()) player.getDuration() else 1
    fun getDuration(): Long = duration

    /**
     * For example, 15000 / 60000 gives 0.25.
     */
    val progress: Float get() = currentPosition.toFloat() / duration


    /**
     * hide() keeps callers from pushing into the subject. Because it is a PublishSubject,
     * subscribers only see states emitted after they subscribe, so read state for the current
     * value.
     */
    val stateStream
        get() = stateSubject.hide()

    val eventStream
        get() = eventSubject.hide()

    val isPrepared
        get() = player.isPrepared()

    val isPlaying: Boolean
        @JvmName("isPlayingValue") get() = if (player.isPrepared()) player.isPlaying() else false
    fun isPlaying(): Boolean = isPlaying

    /**
     * The field is assigned before emitting, so a subscriber that reads state sees the new value.
     */
    private fun updateState(newState: CodedResult) {
        state = newState
        stateSubject.onNext(state)
    }

    private fun dispatchEvent(result: CodedResult) = eventSubject.onNext(result)


    private fun isValidUrl(url: String?): Boolean {
        url ?: return false
        val uri = Uri.parse(url)
        AppLogger.debug(TAG, "scheme:${uri.scheme}")
        return TextUtils.equals(uri.scheme, "http")
                || TextUtils.equals(uri.scheme, "https")
                || TextUtils.equals(uri.scheme, "file")
    }


    /**
     * Returns true once the data source is set. It returns false for a rejected url or an
     * IOException from the player.
     */
    private fun openUrl(url: String?, accurateSeek: Boolean = true, logPath: String = "") = try {
        if (isValidUrl(url)) {
            autoStart = true
            this.tmpIsBuffering = true
            if (logPath.isNotEmpty()) {
                player.setLogPath(logPath)
            }
            player.setAccurateSeek(accurateSeek)
            player.setDataSource(GlobalApplication.getAppContext(), url)
            // Applied after the data source is set, so each new video follows the current mute
            // flag.
            applyMute()
            true
        } else {
            Log.d(TAG, "error url:${url!!}")
            false
        }
    } catch (e: IOException) {
        e.printStackTrace()
        false
    }

    // 单链缓存
    fun setCachedDataSource(url: String, key: String?, restartOnCompleted: Boolean = true) {
        // A url that is not already http is treated as encrypted and decrypted. If the result is
        // still not http, the call returns without queuing anything. The key defaults to the
        // decrypted url.
        val actualUrl = if (CommonUtils2.isHttpUrl(url)) url else AesCrypto.decryptDefault(url)
        if (!CommonUtils2.isHttpUrl(actualUrl)) {
            return
        }
        val realKey = key ?: actualUrl
        taskQueue.clear()
        taskQueue.put {
            // 待创建 MediaPlayer 之前，必须把上一个MediaPlayer对象清理干净
            reset()
            bufferPercent = 0
            // 设置surface
            surface ?: return@put
            player.setSurface(surface!!)
            // 以数据源的方式创建MediaPlayer对象
            val pUrl: String = VideoCacheManager.instance.getProxyUrl(actualUrl, realKey, restartOnCompleted)
            openUrl(pUrl)
            // Code 0 carries the real url, not the proxy url, and it is published whatever openUrl
            // returned.
            updateState(CodedResult.ofCodeAndData(0, actualUrl))
        }
    }


    /**
     * Returns true once the open task is queued, not once the open succeeds. Unlike
     * setCachedDataSource, it also accepts file urls, passes accurateSeek and logPath through, and
     * bypasses the cache proxy.
     */
    fun queueOpenUrl(url: String, accurateSeek: Boolean = true, logPath: String = ""): Boolean {
        val actualUrl = if (isValidUrl(url)) url else AesCrypto.decryptDefault(url)
        if (!isValidUrl(actualUrl)) {
            return false
        }
        AppLogger.debug(TAG, "url:$actualUrl")
        taskQueue.clear()
        taskQueue.put {
            // 待创建 MediaPlayer 之前，必须把上一个MediaPlayer对象清理干净
            reset()
            bufferPercent = 0
            // 设置surface
            surface ?: return@put
            player.setSurface(surface!!)
            // 以数据源的方式创建MediaPlayer对象
            openUrl(actualUrl, accurateSeek, logPath)
            updateState(CodedResult.ofCodeAndData(0, actualUrl))
        }
        return true
    }

    /**
     * From the main thread the start is queued. From any other thread, including the player thread
     * inside onPrepared and onCompletion, it runs at once.
     */
    fun start() {
        AppLogger.debug(TAG, "start")
        if (Looper.myLooper() == Looper.getMainLooper()) {
            taskQueue.put { startPlayerIfPrepared() }
        } else {
            startPlayerIfPrepared()
        }
    }

    /**
     * Does nothing when the player is unprepared. Exceptions are reported to Bugly instead of
     * thrown, and code 6 is published only after a successful start.
     */
    private fun startPlayerIfPrepared() {
        if (player.isPrepared()) {
            try {
                player.start()
                updateState(CodedResult.ofCode(6))
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
        }
    }

    /**
     * Always queued. If the player is neither playing nor prepared, it only sets autoStart false
     * so the next prepare will not start.
     */
    fun pause() {
        AppLogger.debug(TAG, "pause")
        taskQueue.put {
            if (player.isPlaying() || player.isPrepared()) {
                player.pause()
                updateState(CodedResult.ofCode(7))
            } else {
                autoStart = false
            }
        }
    }


    /**
     * Clearing the queue first drops any pending open, so only the stop runs.
     */
    fun stop() {
        taskQueue.clear()
        taskQueue.put {
            if (player.isPrepared()) {
                player.stop()
            }
        }
    }


    /**
     * On the main thread the reset is queued, but code -1 is published right away, before the
     * player actually resets. Off the main thread the player resets synchronously and no state is
     * published.
     */
    fun reset() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            taskQueue.clear()
            taskQueue.put {
                Log.d("MediaPlayerDelegate", "do reset..")
                if (player.isPrepared()) {
                    Log.d("MediaPlayerDelegate", "do reset")
                    player.reset()
                }
            }
            updateState(CodedResult.ofCode(-1))

        } else {
            Log.d("MediaPlayerDelegate", "do reset")
            player.reset()
        }
    }

    fun seekTo(position: Long) {
        // Comparing thread ids lets calls made on the player thread, such as from onPrepared, run
        // inline. Queuing there would put the seek behind later tasks.
        if (playerThread.id == Thread.currentThread().id) {

            if (player.isPrepared()) {
                AppLogger.debug("isPrepared seekTo:$position")
                player.seekTo(position)
                reservedSeekPosition = 0
            } else {
                AppLogger.debug("!isPrepared seekTo:$position")
                // The position is kept for onPrepared to replay.
                reservedSeekPosition = position
            }
        } else {
            taskQueue.put {

                if (player.isPrepared()) {
                    AppLogger.debug("isPrepared seekTo:$position")
                    player.seekTo(position)
                    reservedSeekPosition = 0
                } else {
                    AppLogger.debug("!isPrepared seekTo:$position")
                    reservedSeekPosition = position
                }
            }
        }
    }

    /**
     * Stores the position directly, without going through the queue.
     */
    fun setReservedSeekPosition(position: Long) {
        AppLogger.debug("isPrepared reservedSeekTo:$position")
        reservedSeekPosition = position
    }

    /**
     * Runs on the caller's thread and is ignored while the player is unprepared.
     */
    fun seekWhilePlaying(position: Long) {
        if (player.isPrepared()) {
            player.seekTo(position)
        }
    }

    fun setSeekPosition(position: Long) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            player.setSeekAtStart(position)
        } else {
            player.setSeekAtStart(position)
        }
    }

    fun setCompleted(isCompleted: Boolean) {
        this.isCompleted = isCompleted
    }

    /**
     * While unprepared, the speed is kept for onPrepared to apply.
     */
    fun setSpeed(speed: Float) {
        if (player.isPrepared()) {
            AppLogger.debug("isPrepared speed:$speed")
            player.setSpeed(speed)
        } else {
            AppLogger.debug("!isPrepared speed:$speed")
            reservedSpeed = speed
        }
    }


    fun setReservedSpeed(speed: Float) {
        AppLogger.debug("isPrepared reservedSpeed:$speed")
        reservedSpeed = speed
    }

    /**
     * Does not touch isMuted, so the next open's applyMute sets the volume back to 0 or 1.
     */
    fun setVolume(volume: Float) {
        player.setVolume(volume, volume)
    }

    private fun applyMute() {
        if (isMuted) {
            player.setVolume(0f, 0f)
        } else {
            player.setVolume(1f, 1f)
        }
    }

    /**
     * Stores the flag and applies it now, and applyMute applies it again on every open.
     */
    fun setMute(isMuted: Boolean) {
        player.setLogEnabled(isMuted)
        this.isMuted = isMuted
        applyMute()
    }


}
