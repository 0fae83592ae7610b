/*
 * Binds a list of songs (two-digit rank, title, team) and plays one song at a time through a
 * single shared IjkMediaPlayer. Taps on a row's title, team, play button, animated icon or body
 * all go to handleItemClick. That method updates playingPosition and playing, plays the local file
 * if one exists or the web URL if not, and then redraws the old and new rows. controlPlayer takes
 * an action code: 1 plays or toggles, 0 pauses, -1 stops. The public resume, pause and stop
 * methods feed it currentUrl. The player's completion and error callbacks clear the playing row
 * and redraw the whole list.
 */
package com.bokecc.dance.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.StorageUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.BoldTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.datasdk.model.Mp3Rank
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * 歌曲列表
 */
class Mp3ListAdapter(private val activity: BaseActivity,private val mp3List: ArrayList<Mp3Rank>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created on the first play request in controlPlayer. Action -1 releases it and sets it back
     * to null, so the next play builds a new player.
     */
    private var player: IjkMediaPlayer? = null
    /**
     * 播放的音乐URL
     */
    private var currentUrl: String? = null
    /**
     * 当前点击播放音乐的 postion
     */
    private var playingPosition: Int = -1

    /**
     * Read by onBindViewHolder to start or stop the playing row's animation. It is set ahead of
     * playback by handleItemClick, then corrected by controlPlayer and the player callbacks.
     */
    private var playing: Boolean = false // 是否正在播放


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_camera_song, parent, false))
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The list must be non-null whenever rows are bound or counted.
        val mp3Rank = mp3List!![position]
        (holder as ItemHolder).run {
            // num
            if (mp3Rank.position > -1) {
                itemView.findViewById<BoldTextView>(R.id.tv_num).visibility = View.VISIBLE
                var num = mp3Rank.position.toString()
                // Single-digit ranks get a leading zero: rank 7 shows as "07", while rank 12 stays
                // "12".
                if (num.length < 2) {
                    num = "0$num"
                }
                itemView.findViewById<BoldTextView>(R.id.tv_num).text = num
            } else {
                itemView.findViewById<BoldTextView>(R.id.tv_num).visibility = View.GONE
            }
            //title
            if (!TextUtils.isEmpty(mp3Rank.name)) {
                val name = TextFormatUtils.unescapeHtml(mp3Rank.name)
                itemView.findViewById<TextView>(R.id.tv_title).text = name
            } else {
                itemView.findViewById<TextView>(R.id.tv_title).text = ""
            }
            // team
            if (!TextUtils.isEmpty(mp3Rank.team)) {
                itemView.findViewById<TextView>(R.id.tv_team).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_team).text = mp3Rank.team
            } else {
                itemView.findViewById<TextView>(R.id.tv_team).visibility = View.GONE
            }
            // flag
            itemView.findViewById<TextView>(R.id.tv_flag).visibility = View.GONE

            // Holders are recycled, so every row sets its icon state on each bind. Without the
            // stop in the else branch, a reused view could keep animating under another song.
            if (playingPosition == position) {
                itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_play).visibility = View.INVISIBLE
                if (playing) {
                    (itemView.findViewById<ImageView>(R.id.iv_play).drawable as AnimationDrawable).start()
                } else {
                    (itemView.findViewById<ImageView>(R.id.iv_play).drawable as AnimationDrawable).stop()
                }
            } else {
                (itemView.findViewById<ImageView>(R.id.iv_play).drawable as AnimationDrawable).stop()
                itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_play).visibility = View.VISIBLE
            }
            // Applied after the play-state branch, so a downloaded song never shows the play text,
            // even in the playing row.
            if (mp3Rank.isDownload) {
                itemView.findViewById<TextView>(R.id.tv_play).visibility = View.INVISIBLE
            }

            // position is captured at bind time, so the listeners rely on the row being rebound
            // whenever its position changes.
            itemView.findViewById<TextView>(R.id.tv_team).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    handleItemClick(mp3Rank, position)
                }
            })
            itemView.findViewById<TextView>(R.id.tv_title).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    handleItemClick(mp3Rank, position)
                }
            })
            itemView.findViewById<TextView>(R.id.tv_play).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    handleItemClick(mp3Rank, position)
                }
            })
            itemView.findViewById<ImageView>(R.id.iv_play).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    handleItemClick(mp3Rank, position)
                }
            })
            itemView.findViewById<RelativeLayout>(R.id.rl_item).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    handleItemClick(mp3Rank, position)
                }
            })
            itemView.findViewById<TextView>(R.id.tv_xiuwu).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    // The log line calls checkLowMemory too, so when the song is not downloaded
                    // the check runs twice per tap.
                    AppLogger.d("Mp3ListAdapter", "onClick: -- 秀舞 -  mp3Rank.isDownload = " + mp3Rank.isDownload + "  isMemorySmall = " + StorageUtils.checkLowMemory(activity, 300 * 1024 * 1024 * 2) + "  mp3Name = " + mp3Rank.name + "  mp3Url = " + mp3Rank.mp3url)
                    if (mp3Rank.isDownload) {
                        IntentUtils.openXiuwuRecord(activity, mp3Rank)
                    } else {
                        // A song that is not downloaded opens recording only when checkLowMemory
                        // returns false. The threshold 300 * 1024 * 1024 * 2 is 629,145,600, which
                        // stays within Int range.
                        if (!StorageUtils.checkLowMemory(activity, 300 * 1024 * 1024 * 2)) {
                            IntentUtils.openXiuwuRecord(activity, mp3Rank)
                        }
                    }
                }
            })
        }
    }

    private fun handleItemClick(mp3Rank: Mp3Rank, position: Int) {
        // A song with neither a local path nor a URL is ignored.
        if (TextUtils.isEmpty(mp3Rank.path) && TextUtils.isEmpty(mp3Rank.mp3url)) {
            return
        }

        // The network check comes before the local-file check, so an offline device cannot play
        // even a song with a local path.
        if (!NetWorkHelper.isNetworkConnected(activity)) {
            ToastUtil.getInstance().showToastSafe(activity, "网络连接失败!请检查网络是否打开")
            return
        }

        if (mp3Rank.isDownload) {
            return
        }

        // 改变状态
        val oldPosition = playingPosition
        // A different row always starts out as playing. A tap on the same row flips the state. For
        // example, if that row is audibly playing, playing becomes false, and controlPlayer(1,
        // same url) then pauses because the URL matches currentUrl.
        if (oldPosition != position) {
            playing = true
            playingPosition = position
        } else {
            playing = if (player != null) {
                !player!!.isPlaying
            } else {
                true
            }
        }

        // 开始播放
        if (FileUtils2.isFileExistsSafely(mp3Rank.path)) {
            controlPlayer(1, mp3Rank.path)
        } else {
            controlPlayer(1, TextFormatUtils.addWebHost(mp3Rank.mp3url))
        }

        // 刷新播放状态
        if (oldPosition != -1) this@Mp3ListAdapter.notifyItemChanged(oldPosition)
        val tempPosition = playingPosition
        if (tempPosition != -1 && tempPosition != oldPosition) this@Mp3ListAdapter.notifyItemChanged(tempPosition)
    }

    override fun getItemCount(): Int {
        return mp3List!!.size
    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * 恢复播放
     */
    fun resumePlayback() {
        /**
         * This goes through the same-URL toggle, so it pauses if the player is already playing. If
         * currentUrl is null, nothing happens.
         */
        controlPlayer(1, currentUrl)
    }

    /**
     * 停止播放
     */
    fun stopPlayback() {
        val oldPosition = playingPosition
        // Clearing the position before the redraw lets the old row bind with its animation stopped
        // and its play text shown.
        playingPosition = -1
        controlPlayer(-1, currentUrl)
        notifyItemChanged(oldPosition)
    }

    /**
     * 暂停播放
     */
    fun pausePlayback() {
        // playingPosition is kept, so the row still shows the icon, but bound with its animation
        // stopped.
        controlPlayer(0, currentUrl)
    }

    /**
     * A single shared object, so every delayed hint posts the same Runnable.
     */
    private object VolumeHintTask : Runnable {
        override fun run() {
            ToastUtil.getInstance().showToast5("调大音量才能听到声音哦~")
        }
    }

    private fun checkVolume() {
        val audio = activity
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // When the music stream is at zero, the hint appears 1000 ms later on the Looper of the
        // calling thread.
        if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            //设备当前的音量为0，给用户提示
            Handler().postDelayed(VolumeHintTask, 1000)
        }
    }

    /**
     * action 1表示播放 0表示暂停 -1表示停止
     *
     * @param action 播放行为
     * @param url    播放资源
     */
    private fun controlPlayer(action: Int, url: String?) {
        // With an empty URL every action returns early. Stop and pause therefore do nothing once
        // currentUrl is null.
        if (TextUtils.isEmpty(url)) {
            return
        }
        try {
            if (action == -1) {
                if (player != null) {
                    playing = false
                    player!!.stop()
                    player!!.release()
                    player = null
                    currentUrl = null
                }
            } else if (action == 0) {
                if (player != null) {
                    playing = false
                    player!!.pause()
                }
            } else {
                try {
                    if (TextUtils.isEmpty(url)) {
                        return
                    }
                    if (player == null) {
                        player = IjkMediaPlayer()
                    }
                    // A repeat request for the loaded URL only pauses or resumes; it never reloads
                    // the source.
                    if (TextUtils.equals(currentUrl, url)) {
                        if (player != null && player!!.isPlaying) {
                            player!!.pause()
                            playing = false
                        } else {
                            player!!.start()
                            playing = true
                        }
                    } else {
                        // A new URL resets the player, sets looping, installs the callbacks and
                        // prepares asynchronously. Playback starts in the prepared callback, not
                        // here.
                        checkVolume()
                        currentUrl = url
                        player!!.reset()
                        player!!.isLooping = true
                        player!!.setOnCompletionListener { iMediaPlayer ->
                            playing = false
                            playingPosition = -1
                            notifyDataSetChanged()
                        }
                        player!!.setOnPreparedListener { iMediaPlayer ->
                            player?.start()
                            playing = true
                        }
                        // The error callback returns true to mark the error as handled, after
                        // clearing the row, the URL and the playing flag.
                        player!!.setOnErrorListener { iMediaPlayer, what, extra ->
                            playing = false
                            playingPosition = -1
                            currentUrl = null
                            notifyDataSetChanged()
                            true
                        }
                        player!!.setDataSource(url)
                        player!!.prepareAsync()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    playing = false
                    playingPosition = -1
                    currentUrl = null
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
