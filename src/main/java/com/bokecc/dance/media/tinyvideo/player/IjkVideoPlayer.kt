/*
 * Wraps one IjkMediaPlayer behind the VideoPlayer interface. On construction it silences the
 * player's log, routes the player's callbacks to the current PlayerListener and applies the option
 * set. setDataSource applies those options again before starting asynchronous preparation. The
 * seek-at-start and accurate-seek choices are kept in fields and reach the player only through
 * applyPlayerOptions, so they must be set before setDataSource. The prepared flag is raised by the
 * prepared callback and lowered by stop and reset, while setLogPath prunes old player_ logs and
 * switches the player to verbose logging into a new file.
 */
package com.bokecc.dance.media.tinyvideo.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Process
import android.view.Surface
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.MathUtils
import com.bokecc.basic.utils.TimeUtils
import java.io.File
import java.io.IOException
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Video player backed by IjkMediaPlayer.
 */
class IjkVideoPlayer(private val useMediaCodec: Boolean = false) : VideoPlayer {

    private var prepareStartTime: Long = 0

    /**
     * Volatile so that a value written by the prepared callback, or by stop or reset, is seen by
     * whichever thread calls isPrepared.
     */
    @Volatile
    private var prepared: Boolean = false
    private var seekStartPosition: Long = 0L
    /**
     * Set by setSeekAtStart and cleared by pause. reset does not clear it, so a pending start
     * position also applies to the next data source unless pause runs in between.
     */
    private var seekPending: Boolean = false
    private var accurateSeek: Boolean = false
    private var listener: PlayerListener = PlayerListener.EmptyPlayerListener()

    /**
     * onInfo code forwarded to the listener's onVideoRotationChanged.
     */
    private val customInfoCode = 10008

    override fun getDuration(): Long {
        return player.duration
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying
    }

    fun setPrepared(value: Boolean) {
        prepared = value
    }

    override fun isPrepared(): Boolean {
        return prepared
    }

    override fun getCurrentPosition(): Long {
        return player.currentPosition
    }

    /**
     * Must stay declared above the init block, because property initializers and init run in
     * source order and init uses player at once.
     */
    private val player: IjkMediaPlayer = IjkMediaPlayer()

    init {
        player.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
        setupListeners()
        applyPlayerOptions()
    }

    private fun setupListeners() {
        player.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(player: IMediaPlayer) {
                listener.onCompletion()
            }
        })
        player.setOnPreparedListener(object : IMediaPlayer.OnPreparedListener {
            override fun onPrepared(player: IMediaPlayer?) {
                // Raised before the listener is notified, so a listener that checks isPrepared
                // inside onPrepared sees true.
                setPrepared(true)
                listener.onPrepared()
            }
        })
        player.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                listener.onError(player, what, extra)
                // Returning true tells the player that the error has been handled.
                return true
            }
        })
        player.setOnVideoSizeChangedListener(object : IMediaPlayer.OnVideoSizeChangedListener {
            override fun onVideoSizeChanged(player: IMediaPlayer?, width: Int, height: Int, sarNum: Int, sarDen: Int) {
                listener.onVideoSizeChanged(width, height, sarNum, sarDen)
            }
        })
        player.setOnInfoListener(object : IMediaPlayer.OnInfoListener {
            override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                // normalizeCode accepts only 3, 701 and 702 and returns them unchanged, so these
                // three comparisons are plain equality checks. Passing any other number there
                // would throw inside the callback.
                if (what == normalizeCode(3)) {
                    listener.onRenderingStart()
                } else if (what == normalizeCode(701)) {
                    listener.onBufferingStateChanged(true)
                } else if (what == normalizeCode(702)) {
                    listener.onBufferingStateChanged(false)
                } else if (what == customInfoCode) {
                    listener.onVideoRotationChanged()
                } else if (what == 10001) {
                    listener.onNetworkBandwidth(extra)
                } else if (what == 10100) {
                    listener.onSeekComplete()
                }
                // False is returned for every code, including the ones forwarded to the listener.
                return false
            }
        })
        player.setOnBufferingUpdateListener(object : IMediaPlayer.OnBufferingUpdateListener {
            override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
                listener.onBufferingUpdate(percent)
            }
        })
    }

    override fun setListener(listener: PlayerListener) {
        this.listener = listener
    }

    override fun setSurface(surface: Surface) {
        player.setSurface(surface)
    }

    override fun setVolume(left: Float, right: Float) {
        // Each channel passes through MathUtils.clamp with bounds 0f and 1f before it reaches the
        // player.
        player.setVolume(MathUtils.clamp(left, 0f, 1f), MathUtils.clamp(right, 0f, 1f))
    }

    override fun stop() {
        try {
            // Lowered before player.stop so the flag is false even when stop throws, and any
            // exception from stop is swallowed.
            setPrepared(false)
            player.stop()
        } catch (e: Exception) {
        }
    }

    override fun pause() {
        player.pause()
        seekPending = false
    }

    override fun reset() {
        setPrepared(false)
        player.reset()
    }

    override fun start() {
        player.start()
    }

    override fun setSeekAtStart(position: Long) {
        // Only stored here. It reaches the player as the seek-at-start option the next time
        // applyPlayerOptions runs, which happens in setDataSource.
        seekPending = true
        seekStartPosition = position
    }

    override fun seekTo(position: Long) {
        player.seekTo(position)
    }

    override fun setAccurateSeek(accurate: Boolean) {
        // Takes effect only at the next setDataSource, when applyPlayerOptions writes it as
        // enable-accurate-seek.
        accurateSeek = accurate
    }

    override fun setLogEnabled(enabled: Boolean) {
        player.setLogEnabled(enabled)
        // The level is forced back to silent, so calling this after setLogPath undoes the verbose
        // level that setLogPath sets.
        player.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT)
    }

    override fun setSpeed(speed: Float) {
        player.setSpeed(speed)
    }

    @Throws(IOException::class, IllegalArgumentException::class, SecurityException::class, IllegalStateException::class)
    override fun setDataSource(context: Context, url: String?) {
        var dataSource = url
        if (dataSource != null && dataSource.startsWith("http") && dataSource.contains(".mp4")) {
            dataSource = "ijkhttphook:$dataSource"
        }
        player.setDataSource(context, Uri.parse(dataSource))
        // Options are written after the data source and before prepareAsync, so values set through
        // setSeekAtStart and setAccurateSeek since the last call are used for this preparation.
        applyPlayerOptions()
        player.prepareAsync()
        prepareStartTime = System.currentTimeMillis()
    }

    @Throws(IllegalArgumentException::class)
    private fun validateCode(code: Int): Int {
        return when (code) {
            3 -> 3
            701 -> 701
            702 -> 702
            else -> throw IllegalArgumentException("code not supported")
        }
    }

    /**
     * Returns the given info code if it is supported, otherwise throws.
     *
     * @param code status code
     */
    fun normalizeCode(code: Int): Int {
        return validateCode(code)
    }

    /**
     * set configurations.
     */
    private fun applyPlayerOptions() {

        // Runs once from init, when no seek is pending and accurate seek is off, and again on
        // every setDataSource with the current field values.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast_prepared", 1L)
        if (useMediaCodec) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L)
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", if (accurateSeek) 1L else 0L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "async-init-decoder", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-mime-type", "video/avc")

        // A negative start position is skipped. For example, setSeekAtStart(5000) followed by
        // setDataSource sets seek-at-start to 5000.
        if (seekPending && seekStartPosition >= 0) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "seek-at-start", seekStartPosition)
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L)
        // overlay-format is set only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100L)

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L)
    }

    /**
     * Writes the player's log to a file in the log directory.
     *
     * @param logFileName 追加到日志文件名中的后缀
     */
    override fun setLogPath(logFileName: String?) {
        // 删除老旧日志文件,仅保留最新的5个
        val savePath = AppLogger.logDir
        FileUtils2.ensureDirectory(File(savePath))
        // When more than five player_ files exist, every player_ file of the sorted listing except
        // the last five is deleted; other files stay. For example, with eight player_ files,
        // indices 0 to 2 go. This runs before the new file is created.
        if ((File(savePath).listFiles()?.filter { files -> files.name.startsWith("player_") }?.size ?: 0) > 5) {
            // The count check uses the unsorted listing, where a null listing counts as zero.
            // Deletion instead relies on the order returned by FileUtils2.listFilesSortedByDate.
            val playerList: List<File> = FileUtils2.listFilesSortedByDate(savePath)
                .filter { files -> files.name.startsWith("player_") }
            playerList.forEachIndexed { index, file ->
                if (index < playerList.size - 5) {
                    FileUtils2.deleteFile(file)
                }
            }
        }

        // The path is the log directory, then player_, the formatted current time, an underscore
        // and the process id, then _ and logFileName when it is non-empty, then .txt. For example,
        // logFileName abc gives player_<time>_<pid>_abc.txt.
        val playerLog = StringBuffer()
                .append(AppLogger.logDir).append(File.separator)
                .append("player_")
                .append(TimeUtils.formatNow("yyyyMMdd_HH_mm_ss") + "_" + Process.myPid())
        if (!logFileName.isNullOrEmpty()) {
            playerLog.append("_").append(logFileName)
        }
        playerLog.append(".txt")
        // Report mode and path are set before the level is raised to verbose.
        player.setLogReport(1)
        player.setLogPath(playerLog.toString())
        player.setLogLevel(IjkMediaPlayer.IJK_LOG_VERBOSE)
    }
}
