package com.bokecc.features.download

import android.app.Activity
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.StorageUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.interfacepack.DoubleClickListener
import com.bokecc.dance.models.event.EventShareLogParam
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel
import com.bokecc.dance.player.PlayerShareHelper
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.TDDonutProgress
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadRecUIData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadUiUnit
import com.bokecc.features.download.data.DownloadVideoData
import com.bokecc.tinyvideo.widget.DynamicHeightImageView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.datasdk.model.Mp3Rank
import com.ixdatia.datasdk.model.WXShareModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.request.ReportParams
import com.ixdatia.liblog.video.ExposureData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Rows of the download list page (MyDownloadListActivity's tabs): a download row (video and/or its
 * music, item_down_new) or a recommended video (item_download_recommend). The row's clicks are
 * handled by the listener classes of this package, which reach the list through [ViewHolder2.owner]
 * and the helpers of [ViewHolder2]'s companion.
 */
class DownloadRecDelegate(
    private val items: MutableObservableList<DownloadRecUIData>,
    private val sourcePage: String = "",
    musicPlayer: MusicPlayer = MusicPlayer(),
    private val fromType: Int = -2
) : ReactiveAdapter2<DownloadRecUIData>(items) {

    /** Taps made in select mode: a video part ([onItemSelect]) or a music part ([onMusicSelect]). */
    interface PlayListener {
        fun onItemSelect(position: Int)
        fun onMusicSelect(position: Int)
    }

    var listener: PlayListener? = null
    var isSelectMode = false
    var scanController: ScanController? = null
    val playAnimator: PlayAnimator
    private val disposables = CompositeDisposable()
    private var sourceTag = ""
    private val rankEnabled = ABParamManager.isDownloadListRank()
    private val fitnessPlayEnabled = ABParamManager.isDownloadDancePlay()

    init {
        sourceTag = when {
            TextUtils.isEmpty(sourcePage) -> "1"
            TextUtils.equals("M068", sourcePage) -> "2"
            TextUtils.equals("M033", sourcePage) -> "3"
            TextUtils.equals("M055", sourcePage) -> "4"
            else -> ""
        }
        playAnimator = PlayAnimator(musicPlayer, sourceTag)
        // A change to the task whose file is playing stops the music.
        disposables.add(
            AppComponents.downloader.progressObservable.filter { it.change == 1 }
                .subscribe { event ->
                    event.tasks.find { it.localPath == playAnimator.getPlayingPath() }?.let {
                        playAnimator.pause(-3)
                    }
                }
        )
    }

    override fun getLayoutRes(itemType: Int): Int =
        if (items[itemType].download != null) R.layout.item_down_new else R.layout.item_download_recommend

    override fun onCreateVH(parent: ViewGroup, layoutId: Int): UnbindableVH<DownloadRecUIData> {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return if (layoutId == R.layout.item_down_new) ViewHolder2(view, this) else RecVH(view)
    }

    fun setEditMode(edit: Boolean) {
        isSelectMode = edit
    }

    /** What the pages call isAllSelected is whether the list is in select (edit) mode. */
    fun isAllSelected(): Boolean = isSelectMode

    fun stopPlayback() {
        playAnimator.stopAnimation()
        playAnimator.pause()
    }

    fun release() {
        playAnimator.release()
        disposables.clear()
    }

    /** Tells the media store about saved files: the first path once connected, later ones at once. */
    class ScanController(
        context: Context,
        private val completedListener: MediaScannerConnection.OnScanCompletedListener?,
        private val firstPath: String
    ) : MediaScannerConnection.MediaScannerConnectionClient {
        private val connection = MediaScannerConnection(context.applicationContext, this)

        fun connect() = connection.connect()

        fun disconnect() = connection.disconnect()

        fun scanFile(path: String, mimeType: String?) {
            if (connection.isConnected) connection.scanFile(path, mimeType)
        }

        override fun onMediaScannerConnected() {
            connection.scanFile(firstPath, "video/avc")
        }

        override fun onScanCompleted(path: String?, uri: Uri?) {
            completedListener?.onScanCompleted(path, uri)
        }
    }

    class ViewHolder2(view: View, val owner: DownloadRecDelegate) : UnbindableVH<DownloadRecUIData>(view) {
        private var savingView: TextView? = null

        override fun onBind(item: DownloadRecUIData) {
            val data = item.download ?: return
            // 1-based, as the other download lists number their rows.
            item.uiPosition = currentPosition + 1
            data.uiPosition = currentPosition + 1
            val select = owner.isSelectMode
            val videoCheck = itemView.findViewById<ImageView>(R.id.iv_download_select)
            val musicCheck = itemView.findViewById<ImageView>(R.id.iv_downloadmp3_select)
            videoCheck.visibility = if (select) View.VISIBLE else View.GONE
            musicCheck.visibility = if (select) View.VISIBLE else View.GONE
            videoCheck.setImageResource(if (data.video?.selected == true) R.drawable.ic_watch_select else R.drawable.ic_watch_n)
            musicCheck.setImageResource(if (data.music?.selected == true) R.drawable.ic_watch_select else R.drawable.ic_watch_n)
            itemView.findViewById<TextView>(R.id.tvsend_file).visibility = if (select) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvsend_file_audio).visibility = if (select) View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_record).visibility =
                if (!select && Build.VERSION.SDK_INT >= 18 && AppPrefs.isCameraBackground(context)) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.iv_red_point).visibility = if (data.showRedDot) View.VISIBLE else View.GONE
            itemView.findViewById<RelativeLayout>(R.id.layout_ad).visibility = View.GONE

            bindUser(item, data)

            val videoUnit = data.video
            val videoData = videoUnit?.data
            if (videoUnit != null && videoData != null) {
                itemView.findViewById<RelativeLayout>(R.id.layout_video).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvtitle).text = data.title
                val pic = videoData.pic
                if (!pic.isNullOrEmpty()) {
                    ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(pic)).asDrawable()
                        .listener(ImageLoadCallback(this, item))
                        .into(itemView.findViewById<ImageView>(R.id.ivImageView))
                }
                showState(
                    itemView.findViewById(R.id.progressbar), itemView.findViewById(R.id.tvprogress),
                    itemView.findViewById(R.id.ivstart_video), itemView.findViewById(R.id.ivmask),
                    itemView.findViewById(R.id.ivPause), videoUnit.state, videoUnit.progress
                )
                val saved = item.permissionModel?.isSaved == true
                setSaveLabel(this, saved, itemView.findViewById(R.id.tv_save_album), if (saved) "已存至相册" else "保存到相册")
                itemView.findViewById<LinearLayout>(R.id.layout_mask).setOnClickListener(VideoDownloadClickListener(data, this, item))
                itemView.findViewById<RelativeLayout>(R.id.layout_video)
                    .setOnClickListener(VideoPlayClickListener(data, videoData, videoUnit.user, this, item))
                itemView.findViewById<TextView>(R.id.tvtitle).setOnClickListener(DoubleClickListener(3, CopyLinkCallback(videoData, this, item)))
                itemView.findViewById<TextView>(R.id.tv_save_album).setOnClickListener(SaveAlbumClickListener(this, item))
                itemView.findViewById<TextView>(R.id.tvsend_file).setOnClickListener(SaveFileClickListener(this, item))
                itemView.findViewById<FrameLayout>(R.id.fl_share).setOnClickListener(ShareRedDotClickListener(videoData, data, this, item))
            } else {
                itemView.findViewById<RelativeLayout>(R.id.layout_video).visibility = View.GONE
            }

            val musicUnit = data.music
            val musicData = musicUnit?.data
            if (musicUnit != null && musicData != null) {
                itemView.findViewById<RelativeLayout>(R.id.layout_audio).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvtitle_audio).text = musicUnit.getTitle()
                showState(
                    itemView.findViewById(R.id.progressbar_audio), itemView.findViewById(R.id.tvprogress_audio),
                    itemView.findViewById(R.id.ivstart_audio), itemView.findViewById(R.id.ivmask_audio),
                    itemView.findViewById(R.id.ivPause_audio), musicUnit.state, musicUnit.progress
                )
                // A recycled row showing the playing track takes the animation over; a row whose
                // views still carry it for another track drops it.
                val motion = itemView.findViewById<ImageView>(R.id.ivstart_motion)
                val animator = owner.playAnimator
                if (animator.isPlaying() && animator.getPlayingPath() == musicData.filePath) {
                    if (animator.getView() != motion) {
                        animator.playWithAnimation(motion, itemView.findViewById(R.id.ivstart_audio), musicData)
                    }
                } else if (animator.getView() == motion) {
                    animator.stopAnimation()
                }
                itemView.findViewById<RelativeLayout>(R.id.layout_audio).setOnClickListener(MusicPlayClickListener(data, musicData, this, item))
                itemView.findViewById<TextView>(R.id.tvsend_file_audio).setOnClickListener(MusicDownloadClickListener(data, musicData, this, item))
                itemView.findViewById<TextView>(R.id.tv_record).setOnClickListener(MusicDetailClickListener(data, this, item))
            } else {
                itemView.findViewById<RelativeLayout>(R.id.layout_audio).visibility = View.GONE
            }

            addDeposit(
                AppComponents.downloader.eventObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ProgressConsumer(data, this, item))
            )
        }

        private fun bindUser(item: DownloadRecUIData, data: DownloadUIData) {
            val user = data.video?.user ?: data.music?.user
            val liveVideo = itemView.findViewById<View>(R.id.layout_live_video)
            val liveAudio = itemView.findViewById<View>(R.id.layout_live_audio)
            val tips = itemView.findViewById<TextView>(R.id.tvtips)
            if (user == null) {
                liveVideo.visibility = View.GONE
                liveAudio.visibility = View.GONE
                tips.visibility = View.GONE
                return
            }
            tips.visibility = if (user.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            tips.text = user.title
            itemView.findViewById<ImageView>(R.id.iv_tag_fitness).visibility =
                if (owner.fitnessPlayEnabled && user.is_fitness == 1) View.VISIBLE else View.GONE
            val living = user.live_status == 1
            for (part in arrayOf(liveVideo, liveAudio)) {
                part.visibility = View.VISIBLE
                part.findViewById<TextView>(R.id.tv_user_name).text = user.name
                if (!user.avatar.isNullOrEmpty()) {
                    ImageLoader.loadUrlFromContext(context, user.avatar)
                        .placeholder(R.drawable.default_round_head).error(R.drawable.default_round_head)
                        .into(part.findViewById<CircleImageView>(R.id.iv_user_avatar))
                }
                part.findViewById<View>(R.id.v_background).visibility = if (living) View.VISIBLE else View.INVISIBLE
                part.findViewById<TextView>(R.id.tv_state_living).visibility = if (living) View.VISIBLE else View.GONE
                part.findViewById<ImageView>(R.id.iv_living_label).visibility = if (living) View.VISIBLE else View.INVISIBLE
                val click = if (living) FitnessUserClickListener(user, this, item) else UserPageClickListener(user, this, item)
                part.findViewById<FrameLayout>(R.id.fl_avatar).setOnClickListener(click)
                part.findViewById<TextView>(R.id.tv_state_living).setOnClickListener(if (living) click else null)
            }
        }

        /** State codes: 0 waiting, 1 downloading, 2 failed, 3 done, 4 paused. */
        private fun showState(progressBar: TDDonutProgress, label: TextView, start: ImageView, mask: View, pause: View, state: Int, progress: Int) {
            mask.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            progressBar.progress = progress
            label.visibility = View.GONE
            pause.visibility = View.GONE
            start.visibility = View.GONE
            when (state) {
                3 -> {
                    label.text = "已下载"
                    progressBar.visibility = View.GONE
                    mask.visibility = View.GONE
                    start.visibility = View.VISIBLE
                }
                1 -> {
                    label.text = "下载中"
                    progressBar.setShowProgress(true)
                }
                2 -> {
                    label.text = "下载失败"
                    label.visibility = View.VISIBLE
                    progressBar.setShowProgress(false)
                }
                4 -> {
                    label.text = "暂停中"
                    pause.visibility = View.VISIBLE
                    progressBar.setShowProgress(false)
                }
                0 -> {
                    label.text = "等待下载"
                    label.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    progressBar.setShowProgress(false)
                }
            }
        }

        companion object {
            private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            fun contextOf(holder: ViewHolder2): Context = holder.itemView.context

            /** Deletes the task so that it is downloaded afresh; an unknown id only shows a toast. */
            fun redownload(holder: ViewHolder2, id: String?) {
                val task = AppComponents.downloader.findTask(id ?: "")
                if (task != null) {
                    AppComponents.downloader.deleteTask(task)
                    StatUtils.countEvent(contextOf(holder), "EVENT_DOWNLOAD_START")
                } else {
                    ToastUtil.getInstance().showToastSafe(contextOf(holder), "重新下载失败")
                }
            }

            fun cancelDownload(holder: ViewHolder2, id: String?) {
                val task = AppComponents.downloader.findTask(id ?: "") ?: return
                AppComponents.downloader.pauseTask(task)
            }

            /** Logs a play of a downloaded track. */
            fun playMusic(holder: ViewHolder2, mp3id: String) {
                val map = HashMapReplaceNull<String, Any>()
                map.put("event_id", "e_download_page_mp3_click")
                map.put("p_mp3id", mp3id)
                map.put("p_source", holder.owner.sourceTag)
                EventLog.sendEvent(map)
            }

            /** Logs a send of a track (vid empty) or of a video. */
            fun openMusicPage(holder: ViewHolder2, mp3id: String, vid: String?) {
                val map = HashMapReplaceNull<String, Any>()
                map.put("event_id", "e_download_page_send_click")
                map.put("p_mp3id", mp3id)
                map.put("p_vid", vid)
                map.put("p_source", holder.owner.sourceTag)
                map.put("p_type", if (TextUtils.isEmpty(vid)) "2" else "1")
                EventLog.sendEvent(map)
            }

            fun reportDownloadAction(holder: ViewHolder2, mp3id: String, vid: String?) {
                val map = HashMapReplaceNull<String, Any>()
                map.put("event_id", "e_download_page_share_click")
                map.put("p_mp3id", mp3id)
                map.put("p_vid", vid)
                map.put("p_source", holder.owner.sourceTag)
                EventLog.sendEvent(map)
            }

            /**
             * Dances to a downloaded track: the record page with the track when the camera
             * background is on (API 18+), the plain camera otherwise; the track must be complete.
             */
            fun handleMusicDetail(holder: ViewHolder2, unit: DownloadUiUnit<DownloadMusicData>?) {
                val context = contextOf(holder)
                StatUtils.countEvent(context, "EVENT_DOWNLOAD_MUSIC_DANCE_RECORD")
                val data = unit?.data ?: return
                if (TextUtils.isEmpty(data.filePath)) return
                if (!AppComponents.downloader.isDownloadComplete(data.downloadId ?: "")) {
                    ToastUtil.getInstance().showToastSafe(context, "文件已经不存在，正在重新为你下载")
                    redownload(holder, data.downloadId)
                    return
                }
                holder.owner.stopPlayback()
                if (unit.state != 3) {
                    ToastUtil.getInstance().showToastSafe(context, "请稍等，舞曲下载完才能秀舞哦~")
                    return
                }
                val mp3Rank = Mp3Rank()
                mp3Rank.team = data.teamName
                mp3Rank.name = data.title
                mp3Rank.path = data.filePath
                mp3Rank.customType = 1
                mp3Rank.id = data.mp3id
                mp3Rank.mp3url = data.url
                mp3Rank.creatTime = timeFormat.format(Date(data.createTime))
                mp3Rank.isDownload = true
                mp3Rank.ument_action = "已下载舞曲"
                StatUtils.countEvent(context, "EVENT_CAMREA_SELECT_MUSIC")
                if (Build.VERSION.SDK_INT >= 18 && AppPrefs.isCameraBackground(context)) {
                    if (!mp3Rank.isDownload && StorageUtils.checkLowMemory(context as FragmentActivity, 629145600L)) {
                        return
                    }
                    EventLog.reportEvent2("e_show_down_click")
                    EventLog.reportEventWithSource("e_show_dance_button", "6")
                    val param = HashMap<String, Any>()
                    param["type"] = "xiuwu"
                    param["mp3id"] = mp3Rank.id ?: ""
                    param["mp3path"] = mp3Rank.path
                    param["from"] = "2"
                    IntentUtils.openBrowse(context as FragmentActivity, param)
                } else {
                    IntentUtils.openVideoCamera(context as FragmentActivity)
                }
            }

            /** Reports the play of a downloaded video. */
            fun syncDownload(holder: ViewHolder2, data: DownloadUIData) {
                ReportParams.Builder()
                    .setVideoId(data.vid)
                    .setModuleName("M022")
                    .setPageName("P015")
                    .setShowRank(data.showRank)
                    .setFromModule(holder.owner.sourcePage)
                    .setPage("1")
                    .setPosition(data.position)
                    .setRefreshNo("1")
                    .setVideoUid(data.uid)
                    .build()
                    .reportVideo()
            }

            fun buildPlayExtras(holder: ViewHolder2, data: DownloadVideoData, position: Int): VideoPlaySpeedModel {
                val model = VideoPlaySpeedModel()
                model.page = "1"
                model.position = position.toString()
                model.c_module = "P015"
                model.c_page = "M022"
                model.f_module = holder.owner.sourcePage
                model.videotype = data.videoType.toString()
                model.vuid = data.userid
                return model
            }

            /**
             * Mode 0 copies the video into the album (once per row); mode 1 sends the file. The
             * video must be downloaded, and the author's permission (when known) must not be "0".
             */
            fun setSaveAction(holder: ViewHolder2, albumView: TextView, fileView: TextView, recData: DownloadRecUIData, mode: Int) {
                val context = contextOf(holder)
                val unit = recData.download?.video ?: return
                val video = unit.data
                if (unit.state != 3 || !AppComponents.downloader.isDownloadComplete(video.videoId ?: "")) {
                    ToastUtil.getInstance().showToastSafe(context, "视频还没有下载完成哦")
                    return
                }
                val permission = recData.permissionModel
                if (mode == 0) {
                    if (permission?.isSaved == true) {
                        ToastUtil.getInstance().showToastSafe(context, "已存至相册")
                        return
                    }
                    if (permission?.photo_per == "0") {
                        ToastUtil.getInstance().showToastSafe(context, "作者未开放保存到相册")
                        return
                    }
                    holder.savingView = albumView
                    albumView.isEnabled = false
                    albumView.text = "保存中..."
                    holder.addDeposit(
                        Observable.fromCallable(VideoFileNameCallable(video))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SaveResultConsumer(holder, recData, albumView), SaveErrorConsumer(holder, recData, albumView))
                    )
                } else {
                    if (permission?.send_per == "0") {
                        ToastUtil.getInstance().showToastSafe(context, "作者未开放发送文件")
                        return
                    }
                    IntentUtils.openSendFile(context, video.videopath)
                    openMusicPage(holder, "", video.videoId)
                }
            }

            fun hideSaving(holder: ViewHolder2) {
                val view = holder.savingView ?: return
                view.isEnabled = true
                if (view.text == "保存中...") view.text = "保存到相册"
                holder.savingView = null
            }

            fun setSaveLabel(holder: ViewHolder2, saved: Boolean, view: TextView, text: String) {
                view.isSelected = saved
                view.text = text
            }

            /** Shares the video; with the share-login switch on, a signed-out user goes to login. */
            fun shareVideo(holder: ViewHolder2, video: DownloadVideoData?, shareMode: Int) {
                val context = contextOf(holder)
                StatUtils.countEvent(context, "EVENT_DOWNLOAD_VIDEO_SHARE")
                if (video == null || video.videoId.isNullOrEmpty()) return
                if ("1" == AppPrefs.getShareIsLogin(context) && !AccountUtils.isLoggedIn()) {
                    ToastUtil.getInstance().showToastRes(context, R.string.txt_share_login)
                    IntentUtils.showLogin(context)
                    return
                }
                val vid = video.videoId ?: ""
                val source = holder.owner.sourcePage
                ApiRequestHelper.getInstance().requestWithLoader(context as BaseActivity, ApiRequestHelper.getBasicService2().getWeixinShare(vid),
                    object : SimpleResponseCallback<WXShareModel>() {
                        override fun onSuccess(model: WXShareModel?, responseInfo: ResponseCallback.ResponseInfo?) {
                            share(model)
                        }

                        override fun onFailure(errorResult: String?, errorCode: Int) {
                            share(null)
                        }

                        private fun share(model: WXShareModel?) {
                            val pic = model?.share_pic.takeUnless { it.isNullOrEmpty() } ?: video.pic
                            val title = model?.share_title.takeUnless { it.isNullOrEmpty() } ?: "给您分享一个好看的视频，" + video.title
                            val subTitle = model?.share_sub_title.takeUnless { it.isNullOrEmpty() }
                                ?: context.resources.getString(R.string.share_sub_title)
                            val url = if (!model?.share_h5_url.isNullOrEmpty())
                                TextFormatUtils.appendPlayParams(model?.share_h5_url, vid, "client_down", "ixdatia_android")
                            else TextFormatUtils.buildPlayUrl(video.title, vid, null, "client_down", "ixdatia_android")
                            val metaName = model?.play_share?.meta_name ?: ""
                            val page = model?.play_share?.page ?: ""
                            val exposureData = ExposureData.ExposureDataBuilder().setCModule("P015").setCPage("M022").setSource(source).build()
                            val activity = context as Activity
                            when (shareMode) {
                                PlayerShareHelper.getModeDefault() -> {
                                    EventBus.getDefault().post(EventShareLogParam(exposureData, null))
                                    IntentUtils.shareVideoWithLite(activity, TextFormatUtils.addApiHost(pic), url, subTitle, vid, title, "分享到", 1, "0", metaName, page)
                                }
                                PlayerShareHelper.getModeCover() ->
                                    PlayerShareHelper.shareVideoWithModel(activity, TextFormatUtils.addApiHost(pic), url, title, subTitle, vid, page, metaName, "0", null, exposureData)
                                PlayerShareHelper.getModeVideo() ->
                                    PlayerShareHelper.shareVideo(activity, TextFormatUtils.addApiHost(pic), url, title, subTitle, vid, null, exposureData)
                            }
                        }
                    })
            }
        }
    }

    /** A recommended video: tapping it opens the player. */
    private inner class RecVH(view: View) : UnbindableVH<DownloadRecUIData>(view) {
        override fun onBind(item: DownloadRecUIData) {
            val video = item.recVideo ?: return
            if (!video.pic.isNullOrEmpty()) {
                ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(video.pic))
                    .placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic)
                    .into(itemView.findViewById<DynamicHeightImageView>(R.id.ivItemCover))
            }
            itemView.findViewById<TextView>(R.id.tvItemDes).text = video.title
            itemView.findViewById<TextView>(R.id.tv_love_count).text = TextFormatUtils.formatCount(video.good_total)
            itemView.findViewById<TextView>(R.id.tv_comments_count).text = TextFormatUtils.formatCount(video.comment_total)
            itemView.setOnClickListener {
                stopPlayback()
                IntentUtils.playVideoForResult(context as Activity, video, "", "", "1", video.position, "M071")
            }
        }
    }

    companion object {
        /** Shared by the tabs of the download page. */
        val sharedLock = Any()

        fun playMode(owner: DownloadRecDelegate): Int = owner.fromType

        /** Plays update the tasks' time, by which the list is ranked. */
        fun isFitnessEnabled(owner: DownloadRecDelegate): Boolean = owner.rankEnabled

        fun isFitnessPlayEnabled(owner: DownloadRecDelegate): Boolean = owner.fitnessPlayEnabled

        fun playlist(owner: DownloadRecDelegate): List<DownloadRecUIData> = owner.items
    }
}
