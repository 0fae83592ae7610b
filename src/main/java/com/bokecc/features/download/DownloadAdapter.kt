/*
 * Binds each downloaded entry, which can hold a video half, a music half or both, to one list row,
 * and turns taps on that row into downloader, player, share and logging actions. The adapter reads
 * its experiment switches and the fromType rule once at construction, and the inner view holder
 * consults them on every bind and every click. A single PlayAnimator, shared by all rows, is asked
 * which path is playing, so each rebound row re-syncs its cover animation with it. Progress
 * reaches the rows through downloader observables. The owner flips selectMode, listens through
 * callback and calls release.
 */
package com.bokecc.features.download

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.ClipboardUtil
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.StorageUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.image.ImageRequestBuilder
import com.bokecc.log.ActionLogger
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.interfacepack.DoubleClickListener
import com.bokecc.dance.models.event.EventShareLogParam
import com.bokecc.dance.models.statistics.VideoPlaySpeedModel
import com.bokecc.dance.player.PlayerShareHelper
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.CircleImageView
import com.bokecc.dance.views.TDDonutProgress
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.features.download.data.DownloadMusicData
import com.bokecc.features.download.data.DownloadUIData
import com.bokecc.features.download.data.DownloadUiUnit
import com.bokecc.features.download.data.DownloadVideoData
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.datasdk.model.Mp3Rank
import com.ixdatia.datasdk.model.WXShareModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.video.ExposureData
import com.ixdatia.liblog.request.ReportParams
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.security.InvalidParameterException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * items is both the adapter's data source and the list passed as-is to the fitness player,
 * together with the tapped item's index. fromType defaults to -2. Only the value 1 turns on the
 * rule that can hide the send-to-computer buttons, and fromType is also forwarded to the player on
 * audio taps.
 */
class DownloadAdapter(
    private val items: MutableObservableList<DownloadUIData>,
    private val sourcePage: String = "",
    musicPlayer: MusicPlayer = MusicPlayer(),
    private val fromType: Int = -2
) : ReactiveAdapter2<DownloadUIData>(items) {

    companion object{
        /**
         * Used by playMusic to turn a music item's createTime into the creatTime string of the
         * Mp3Rank it builds, in the pattern year-month-day hour:minute:second. One instance is
         * shared by every row.
         */
        private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Receives the row position when a row is tapped in select mode. Video-side controls report
     * through onItemPlay and music-side controls through onItemStop. When it is null, such taps
     * only hit the early return.
     */
    var callback: PlayCallback? = null

    /**
     * Read at bind time to choose between select icons and action buttons, and read again inside
     * every click handler. A change therefore reaches the icons only after the rows are rebound,
     * while taps follow the new value at once.
     */
    var selectMode = false
    
    /**
     * Holds the adapter-level subscription made in init; release clears it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigned in init only after sourceTag is known, because the PlayAnimator is built with that
     * tag. The same instance is shared by all rows.
     */
    lateinit var musicHelper: PlayAnimator
    
    /**
     * Source value for the music-click, send and share logs, derived from sourcePage by
     * initSourceTag. It stays empty for a page not matched there.
     */
    private var sourceTag = ""

    /**
     * Both switches are read once in init, so a change to the experiment settings only takes
     * effect for a new adapter. abEnabled turns on the last-used timestamp refresh when a
     * downloaded video is opened. tipsEnabled gates the fitness tag and the fitness player path.
     */
    private var abEnabled = false
    private var tipsEnabled = false

    /**
     * When true, the row hides both send-to-computer buttons and aligns the record and share
     * controls to the right edge. It is only set when fromType is 1; for any other fromType it
     * stays false.
     */
    private var liveShown = false

    init {
        // Listens for downloader progress events whose change is 1. If any task in such an event
        // has the local path the player is currently playing, the player is paused with -3. The
        // lambda reads musicHelper only when an event arrives, which is after init has assigned
        // it.
        disposables.add(
            AppComponents.downloader.progressObservable.filter { it.change == 1 }
                .subscribe { event ->
                    event.tasks.find { it.localPath == musicHelper.getPlayingPath() }?.let {
                        musicHelper.pause(-3)
                    }
                }
        )
        // Must run before musicHelper is built at the end of this block, because PlayAnimator
        // takes the sourceTag computed here.
        initSourceTag()
        abEnabled = ABParamManager.isDownloadListRank()
        tipsEnabled = ABParamManager.isDownloadDancePlay()
        musicHelper = PlayAnimator(musicPlayer, sourceTag)
        // 根据实验开关、登录状态和时间开关决定是否隐藏“发送到电脑”
        if (fromType == 1) {
            // The three lazy values below are only computed if the condition reaches them. The
            // old-user switches and the stored preferences are therefore not read when an earlier
            // clause already decides.
            val isNewUserNew = ABParamManager.isDownpageHideSendNew1() || ABParamManager.isDownpageHideSendNew2()
            val isOldUserNew by lazy { ABParamManager.isDownpageHideSendOld1() || ABParamManager.isDownpageHideSendOld2() }
            val isTimeNeedHide by lazy { AppPrefs.isMusicSendHide(GlobalApplication.getAppContext()) }
            val isOldTurnOn by lazy { AppPrefs.isMusicSendSwitch(GlobalApplication.getAppContext()) }
            // liveShown ends false only when both groups pass. A group passes when its experiment
            // flag is off, or when the user is logged in and isMusicSendHide is false. The second
            // group also passes when the isMusicSendSwitch preference is off. Example: with the
            // new-user flag on and the user logged out, the first group fails, so liveShown
            // becomes true and the send buttons are hidden.
            if ((isNewUserNew.not() || AccountUtils.isLoggedIn() && !isTimeNeedHide) && (isOldUserNew.not()
                    || isOldTurnOn.not() || AccountUtils.isLoggedIn() && !isTimeNeedHide)
            ) {
                liveShown = false
            } else {
                liveShown = true
            }
        }
    }

    /**
     * Releases the shared player through musicHelper and drops the adapter-level progress
     * subscription. Per-row subscriptions are handed to addDeposit in bindData instead of this
     * set.
     */
    fun release() {
        musicHelper.release()
        disposables.clear()
    }

    /**
     * Stops the cover animation before pausing, the same order the row handlers use before
     * starting something else.
     */
    fun resetMusic() {
        musicHelper.stopAnimation()
        musicHelper.pause()
    }

    /**
     * Maps the page code to the log tag: an empty sourcePage gives 1, M068 gives 2, M033 gives 3
     * and M055 gives 4. Any other value matches no branch, and sourceTag keeps its empty start
     * value.
     */
    private fun initSourceTag() {
        when {
            TextUtils.isEmpty(sourcePage) -> {
                sourceTag = "1"
            }
            TextUtils.equals("M068", sourcePage) -> {
                sourceTag = "2"
            }
            TextUtils.equals("M033", sourcePage) -> {
                sourceTag = "3"
            }
            TextUtils.equals("M055", sourcePage) -> {
                sourceTag = "4"
            }
        }
    }

    /**
     * Implemented by the list's owner to react to taps while selectMode is on. The position passed
     * is the holder's currentPosition.
     */
    interface PlayCallback{
        fun onItemPlay(position: Int)
        fun onItemStop(position: Int)
    }

    /**
     * Treats i as a layout resource and inflates it without a parent, so the row gets no layout
     * params from group at this point.
     */
    override fun onCreateVH(group: ViewGroup, i: Int): UnbindableVH<DownloadUIData> =
        DownloadViewHolder(LayoutInflater.from(group.context).inflate(i, null))

    /**
     * Every row uses the same layout; the video and music halves inside it are shown or hidden per
     * item.
     */
    override fun getLayoutRes(i: Int): Int = R.layout.item_down_new

    /**
     * Rebinds all of a row's views from a DownloadUIData on every onBind, and exposes
     * containerView for LayoutContainer. Click listeners are replaced on each bind and capture the
     * bound data, so a tap always acts on the item shown at the last bind.
     */
    private inner class DownloadViewHolder(override val containerView: View) :
        UnbindableVH<DownloadUIData>(containerView), LayoutContainer {

        /**
         * Padding applied in bindData according to layoutState. smallPadding is 15dp and
         * largePadding is 7.5dp, each converted to pixels once per holder.
         */
        private val smallPadding: Int =
            ScreenUtils2.dpToPx(context, 15f)
        private val largePadding: Int =
            ScreenUtils2.dpToPx(context, 7.5f)
        
        /**
         * Each holder loads two separate copies of the same animator, so the video and audio
         * avatars can pulse independently. bindData retargets and restarts them.
         */
        private val pulseAnimator: AnimatorSet = AnimatorInflater.loadAnimator(context, R.animator.live_pop_animator) as AnimatorSet
        private val pulseAnimatorAlt: AnimatorSet = AnimatorInflater.loadAnimator(context, R.animator.live_pop_animator) as AnimatorSet

        /**
         * Runs once per holder, not once per bind. The audio cover icon, the hidden save-to-album
         * button and the right alignment of tvsend_file stay fixed for the life of the row.
         */
        init {
            containerView.findViewById<ImageView>(R.id.ivstart_audio).setImageResource(R.drawable.icon_music_cover)
            containerView.findViewById<TextView>(R.id.tv_save_album).visibility = View.GONE
            val lp = containerView.findViewById<TextView>(R.id.tvsend_file).layoutParams as RelativeLayout.LayoutParams
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            containerView.findViewById<TextView>(R.id.tvsend_file).requestLayout()
        }

        override fun onBind(data: DownloadUIData) {
            bindData(data!!)
        }

        /**
         * In select mode, shows both select icons and hides the send and record buttons. Otherwise
         * it hides the icons and shows the send buttons unless liveShown is true. The tv_record
         * visibility set here is overwritten later in bindData by the camera-background check.
         */
        private fun setSelectionState(selectMode: Boolean) {
            if (selectMode) {
                containerView.findViewById<ImageView>(R.id.iv_download_select).visibility = View.VISIBLE
                containerView.findViewById<ImageView>(R.id.iv_downloadmp3_select).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tvsend_file).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tvsend_file_audio).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_record).visibility = View.GONE
            } else {
                containerView.findViewById<ImageView>(R.id.iv_download_select).visibility = View.GONE
                containerView.findViewById<ImageView>(R.id.iv_downloadmp3_select).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tvsend_file).visibility = if (liveShown) View.GONE else View.VISIBLE
                containerView.findViewById<TextView>(R.id.tvsend_file_audio).visibility = if (liveShown) View.GONE else View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_record).visibility = View.VISIBLE
                // With the send buttons gone, the record button takes the right edge;
                // requestLayout makes the new rule apply.
                if (liveShown) {
                    val tv_record_lp = containerView.findViewById<TextView>(R.id.tv_record).layoutParams as RelativeLayout.LayoutParams
                    tv_record_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    containerView.findViewById<TextView>(R.id.tv_record).requestLayout()
                }
            }
        }

        /**
         * bindData calls this with false on every bind, so the bottom spacer ends hidden.
         */
        private fun setBottomSpaceVisible(show: Boolean) {
            containerView.findViewById<Space>(R.id.v_bottom_space).visibility = if (show) View.VISIBLE else View.GONE
        }

        /**
         * Picks the checked or unchecked watch icon for one half's select marker.
         */
        private fun setSelectIcon(imageView: ImageView, selected: Boolean) {
            imageView.setImageResource(if (selected) R.drawable.ic_watch_select else R.drawable.ic_watch_n)
        }

        /**
         * Sets one half of the row, video or audio, from a download state and a progress value. It
         * first applies defaults: mask and progress ring visible, with the given progress. The
         * state branch then hides what it does not need. State 3 shows only the play icon in view;
         * 1 shows the ring with its number; 2 shows the failure text; 4 shows the pause icon; 0
         * shows the waiting text without the ring. Any other state keeps the defaults.
         */
        private fun updateDownloadProgress(progressBar: TDDonutProgress, tvProgress: TextView, view: ImageView, mask: View, pause: View, state: Int, progress: Int) {
            mask.visibility = View.VISIBLE
            progressBar.progress = progress
            progressBar.visibility = View.VISIBLE
            when (state) {
                3 -> {
                    tvProgress.text = "已下载"
                    pause.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    mask.visibility = View.GONE
                    tvProgress.visibility = View.GONE
                    progressBar.visibility = View.GONE
                    view.visibility = View.VISIBLE
                }
                1 -> {
                    pause.visibility = View.GONE
                    tvProgress.text = "下载中"
                    tvProgress.visibility = View.GONE
                    progressBar.setShowProgress(true)
                    view.visibility = View.GONE
                }
                2 -> {
                    tvProgress.text = "下载失败"
                    tvProgress.visibility = View.VISIBLE
                    pause.visibility = View.GONE
                    view.visibility = View.GONE
                    progressBar.setShowProgress(false)
                }
                4 -> {
                    tvProgress.text = "暂停中"
                    tvProgress.visibility = View.GONE
                    pause.visibility = View.VISIBLE
                    progressBar.setShowProgress(false)
                    view.visibility = View.GONE
                }
                0 -> {
                    tvProgress.visibility = View.VISIBLE
                    progressBar.setShowProgress(false)
                    progressBar.visibility = View.GONE
                    tvProgress.text = "等待下载"
                    view.visibility = View.GONE
                }
            }
        }

        /**
         * Sends the same click to two loggers, the video report and the action tracker. Page M022,
         * module P015, page 1 and refresh 1 are fixed; the item supplies vid, rank, position and
         * uid.
         */
        private fun logItemClick(data: DownloadUIData) {
            ReportParams.Builder()
                .setVideoId(data.vid)
                .setPageName("M022")
                .setModuleName("P015")
                .setShowRank(data.showRank)
                .setFromModule(sourcePage)
                .setPage("1")
                .setPosition(data.position)
                .setRefreshNo("1")
                .setVideoUid(data.uid)
                .build()
                .reportVideo()

            val builder = ActionLogger.TrackEventBuilder().cModule("P015")
                .cPage("M022")
                .source(sourcePage)
                .page("1")
                .vid(data.vid)
                .showRank(data.showRank)
                .refresh("1")
                .position(data.position)
                .uid(data.uid)
            ActionLogger.send(builder)
        }

        /**
         * Called when a finished file is found missing. If the downloader knows the id, the task
         * is deleted and the download-start event is counted; otherwise a failure toast is shown.
         * An empty id, passed when the item lacks one, goes through the same lookup.
         */
        private fun restartDownload(id: String) {
            val task = AppComponents.downloader.findTask(id)
            if (task != null) {
                AppComponents.downloader.deleteTask(task)
                StatUtils.countEvent(context, "EVENT_DOWNLOAD_START")
            } else {
                ToastUtil.getInstance().showToastSafe(context, "重新下载失败")
            }
        }

        /**
         * Pauses the task with this id. An unknown id is ignored without any feedback.
         */
        private fun cancelDownload(id: String) {
            val task = AppComponents.downloader.findTask(id)
            if (task != null) {
                AppComponents.downloader.pauseTask(task)
            }
        }

        /**
         * Counts the share event even when data is null. If the stored share-login pref is "1", a
         * logged-out user gets a toast and the login screen instead of the share. Any other pref
         * value shares directly.
         */
        private fun shareVideo(data: DownloadVideoData?, sourceType: Int) {
            StatUtils.countEvent(context, "EVENT_DOWNLOAD_VIDEO_SHARE")
            if (data == null) return
            if ("1" == AppPrefs.getShareIsLogin(context)) {
                if (!AccountUtils.isLoggedIn()) {
                    ToastUtil.getInstance().showToastRes(context, R.string.txt_share_login)
                    IntentUtils.showLogin(context)
                } else {
                    shareVideoWithInfo(data, sourceType)
                }
            } else {
                shareVideoWithInfo(data, sourceType)
            }
        }

        // 分享
        private fun shareVideoWithInfo(video: DownloadVideoData?, shareMode: Int) {
            // Rejects a missing or empty videoId by reporting an InvalidParameterException to the
            // crash reporter. It then returns without any feedback to the user.
            if (video == null || video.videoId == null || video.videoId?.isEmpty() == true) {
                CrashReport.postCatchedException(InvalidParameterException("视频的ID不能为空"))
                return
            }
            // Default share content. One-element arrays let the anonymous callback below replace
            // entries even though the locals are val. onSuccess overwrites them with server
            // values, and onFailure uses them unchanged.
            val pics = arrayOf(video.pic)
            val titles = arrayOf("给您分享一个好看的视频，" + video.title)
            val subTitles = arrayOf(context.resources.getString(R.string.share_sub_title))
            val urls =
                arrayOf(TextFormatUtils.buildPlayUrl(video.title, video.videoId, null, "client_down", "ixdatia_android"))
            // Asks the server for share content for this video, showing a loader tied to the
            // activity; context must be a BaseActivity, or the cast throws. Both callback paths
            // run the same mode dispatch, so the share opens whether the request succeeds or
            // fails.
            ApiRequestHelper.getInstance().requestWithLoader(context as BaseActivity, ApiRequestHelper.getBasicService2().getWeixinShare(video.videoId),
                object : SimpleResponseCallback<WXShareModel>() {
                    // Set only by onSuccess from play_share. onFailure reads them as they stand,
                    // which is empty unless a success ran earlier on this same callback object.
                    private var metaName = ""
                    private var page = ""

                    // Each server field replaces its default only when non-empty; for example, an
                    // empty share_title keeps the local title. A null model keeps every default.
                    override fun onSuccess(wxShareModel: WXShareModel?, responseInfo: ResponseCallback.ResponseInfo?) {
                        if (wxShareModel != null) {
                            if (!TextUtils.isEmpty(wxShareModel.share_pic)) {
                                pics[0] = wxShareModel.share_pic
                            }
                            if (!TextUtils.isEmpty(wxShareModel.share_title)) {
                                titles[0] = wxShareModel.share_title
                            }
                            if (!TextUtils.isEmpty(wxShareModel.share_sub_title)) {
                                subTitles[0] = wxShareModel.share_sub_title
                            }
                            // Reset before play_share is read, so a missing play_share leaves both
                            // empty.
                            metaName = ""
                            page = ""
                            if (wxShareModel.play_share != null) {
                                if (!TextUtils.isEmpty(wxShareModel.play_share.meta_name)) {
                                    metaName = wxShareModel.play_share.meta_name
                                }
                                if (!TextUtils.isEmpty(wxShareModel.play_share.page)) {
                                    page = wxShareModel.play_share.page
                                }
                            }
                            // A server H5 url replaces the built play url, with the video id and
                            // the fixed source values appended by appendPlayParams.
                            if (!TextUtils.isEmpty(wxShareModel.share_h5_url)) {
                                urls[0] = TextFormatUtils.appendPlayParams(wxShareModel.share_h5_url, video.videoId, "client_down", "ixdatia_android")
                            }
                        }
                        
                        val exposureData = ExposureData.ExposureDataBuilder().setCModule("P015").setCPage("M022")
                            .setSource(sourcePage).build()
                        // shareMode picks the channel. Default mode posts the share log event and
                        // then opens the lite share sheet. Cover and video modes hand the same
                        // content to PlayerShareHelper with the exposure data. A mode matching
                        // none of these does nothing.
                        when (shareMode) {
                            PlayerShareHelper.getModeDefault() -> {
                                EventBus.getDefault().post(EventShareLogParam(exposureData, null))
                                IntentUtils.shareVideoWithLite(context as Activity, TextFormatUtils.addApiHost(pics[0]), urls[0], subTitles[0], video.videoId, titles[0], "分享到", 1, "0", metaName, page)
                            }
                            PlayerShareHelper.getModeCover() -> {
                                PlayerShareHelper.shareVideoWithModel(context as Activity, TextFormatUtils.addApiHost(pics[0]), urls[0], titles[0], subTitles[0], video.videoId ?: "", page, metaName, "0", null, exposureData)
                            }
                            PlayerShareHelper.getModeVideo() -> {
                                PlayerShareHelper.shareVideo(context as Activity, TextFormatUtils.addApiHost(pics[0]), urls[0], titles[0], subTitles[0], video.videoId ?: "", null, exposureData)
                            }
                        }
                    }

                    // Same dispatch as onSuccess, built from the defaults set before the request.
                    override fun onFailure(errorResult: String?, errorCode: Int) {
                        val exposureData = ExposureData.ExposureDataBuilder().setCModule("P015").setCPage("M022")
                            .setSource(sourcePage).build()
                        when (shareMode) {
                            PlayerShareHelper.getModeDefault() -> {
                                EventBus.getDefault().post(EventShareLogParam(exposureData, null))
                                IntentUtils.shareVideoWithLite(context as Activity, TextFormatUtils.addApiHost(pics[0]), urls[0], subTitles[0], video.videoId ?: "", titles[0], "分享到", 1, "0", metaName, page)
                            }
                            PlayerShareHelper.getModeCover() -> {
                                PlayerShareHelper.shareVideoWithModel(context as Activity, TextFormatUtils.addApiHost(pics[0]), urls[0], titles[0], subTitles[0], video.videoId ?: "", page, metaName, "0", null, exposureData)
                            }
                            PlayerShareHelper.getModeVideo() -> {
                                PlayerShareHelper.shareVideo(context as Activity, TextFormatUtils.addApiHost(pics[0]), urls[0], titles[0], subTitles[0], video.videoId ?: "", null, exposureData)
                            }
                        }
                    }
                })
        }

        /**
         * Starts dancing to a downloaded track. It returns silently if the unit has no data or no
         * file path. If the downloader says the download is not complete, the user is told and
         * restartDownload runs. Otherwise playback stops first. Only state 3 then packs the track
         * as an Mp3Rank for the next screen; other states get a please-wait toast.
         */
        private fun playMusic(unit: DownloadUiUnit<DownloadMusicData>) {
            StatUtils.countEvent(context, "EVENT_DOWNLOAD_MUSIC_DANCE_RECORD")
            val data = unit.data ?: return
            if (TextUtils.isEmpty(data.filePath)) return
            if (!AppComponents.downloader.isDownloadComplete(data.downloadId ?: "")) {
                ToastUtil.getInstance().showToastSafe(context, "文件已经不存在，正在重新为你下载")
                restartDownload(data.downloadId ?: "")
            } else {
                musicHelper.stopAnimation()
                musicHelper.pause()
                if (unit.state == 3) {
                    val mp3Rank = Mp3Rank()
                    mp3Rank.team = data.teamName
                    mp3Rank.name = data.title
                    mp3Rank.path = data.filePath
                    mp3Rank.customType = 1
                    mp3Rank.id = data.mp3id
                    mp3Rank.mp3url = data.url
                    // Date(long) takes createTime as milliseconds since the epoch.
                    mp3Rank.creatTime = timeFormat.format(Date(data.createTime))
                    mp3Rank.isDownload = true
                    mp3Rank.ument_action = "已下载舞曲"
                    StatUtils.countEvent(context, "EVENT_CAMREA_SELECT_MUSIC")
                    // On SDK 18 or later with the camera-background pref on, the track goes to the
                    // browse screen with its id, its path and fixed type and from values.
                    // Otherwise the video camera opens with no track data passed.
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
                } else {
                    ToastUtil.getInstance().showToastSafe(context, "请稍等，舞曲下载完才能秀舞哦~")
                }
            }
        }

        /**
         * Resets every part of the row from data, because holders are reused. In order, it sets
         * the select state, author tag, video half, live-status avatars, music half, paddings and
         * a progress subscription. The order matters: layoutState reads the visibilities set by
         * the video and music parts, so paddings come after them.
         */
        protected fun bindData(data: DownloadUIData) {
            if (selectMode) {
                // Each half's marker reflects its own selected flag; a missing half counts as
                // unselected.
                setSelectionState(true)
                val videoSelectIcon = containerView.findViewById<ImageView>(R.id.iv_download_select)
                setSelectIcon(videoSelectIcon, data.video?.selected ?: false)
                val musicSelectIcon = containerView.findViewById<ImageView>(R.id.iv_downloadmp3_select)
                setSelectIcon(musicSelectIcon, data.music?.selected ?: false)
            } else {
                setSelectionState(false)
            }
            // When the send buttons are hidden, the share button takes the right edge. liveShown
            // is fixed for the adapter, so every row gets the same result.
            if (liveShown) {
                val lp = containerView.findViewById<FrameLayout>(R.id.fl_share).layoutParams as RelativeLayout.LayoutParams
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                containerView.findViewById<FrameLayout>(R.id.fl_share).requestLayout()
            }

            // 显示作者标签
            if (containerView.findViewById<TextView>(R.id.tvtips) != null) {
                // The author title comes from the video's user and falls back to the music's user;
                // an empty or missing title hides the tag. The null check covers a layout without
                // tvtips.
                val title = data.video?.user?.title ?: data.music?.user?.title
                if (title != null && title.length > 0) {
                    containerView.findViewById<TextView>(R.id.tvtips).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.tvtips).text = title
                } else {
                    containerView.findViewById<TextView>(R.id.tvtips).visibility = View.GONE
                }
            }

            // The red dot flag is cleared here before it is read below, so the dot is hidden on
            // every bind. The share click clears it again.
            data.showRedDot = false
            setBottomSpaceVisible(false)

            // Runs after setSelectionState, so this check decides tv_record's visibility in both
            // select and normal mode. The button shows only on SDK 18 or later with the
            // camera-background pref on.
            if (Build.VERSION.SDK_INT >= 18 && AppPrefs.isCameraBackground(context)) {
                containerView.findViewById<TextView>(R.id.tv_record).visibility = View.VISIBLE
            } else {
                containerView.findViewById<TextView>(R.id.tv_record).visibility = View.GONE
            }

            val title1 = data.title
            // A non-empty title shows the video half and its title. With an empty title,
            // layout_video's visibility is left to the videoData check below.
            if (title1.isNotEmpty()) {
                containerView.findViewById<RelativeLayout>(R.id.layout_video).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tvtitle).text = title1

                // The cover is requested only for a non-empty pic, which is first made absolute
                // with the API host. On success, the image view also gets a black background.
                val pic = data.video?.data?.pic
                if (!pic.isNullOrEmpty()) {
                    ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(pic)).asDrawable()
                        .listener(object : ImageRequestBuilder.ImageLoadCallback2 {
                            override fun onLoadSuccess(drawable: Drawable?) {
                                containerView.findViewById<ImageView>(R.id.ivImageView).
                                    setBackgroundColor(context.getResources().getColor(R.color.c_000000))
                            }
                            override fun onLoadFailed() {}
                        })
                        .into(containerView.findViewById<ImageView>(R.id.ivImageView))
                }
            }

            // Captured once, so the click handlers below act on this bind's video data.
            val videoData = data.video?.data
            if (data.showRedDot) {
                containerView.findViewById<ImageView>(R.id.iv_red_point).visibility = View.VISIBLE
            } else {
                containerView.findViewById<ImageView>(R.id.iv_red_point).visibility = View.GONE
            }
            
            // 绑定用户信息
            val user = data.video?.user ?: data.music?.user
            // Uses the same user choice as the author tag, video user first and then music user.
            // Both avatar blocks are filled from it.
            if (user != null) {
                containerView.findViewById<View>(R.id.layout_live_video).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.layout_live_audio).visibility = View.VISIBLE
                
                // 设置用户名
                containerView.findViewById<View>(R.id.layout_live_video).findViewById<TextView>(R.id.tv_user_name).text = user.name
                containerView.findViewById<View>(R.id.layout_live_audio).findViewById<TextView>(R.id.tv_user_name).text = user.name
                
                // 健身标签：仅当 AB 实验开启且 is_fitness == 1 时显示
                val fitnessTag = containerView.findViewById<ImageView>(R.id.iv_tag_fitness)
                // Example: tipsEnabled true with is_fitness 1 shows the tag; is_fitness 0, or the
                // switch off, hides it.
                if (tipsEnabled && user.is_fitness == 1) {
                    fitnessTag.visibility = View.VISIBLE
                } else {
                    fitnessTag.visibility = View.GONE
                }
                
                // 加载头像
                val avatarUrl = user.avatar
                // The avatar goes into both the video and the audio block, with the round default
                // head as placeholder and error image. A null or empty avatar skips the load.
                if (!avatarUrl.isNullOrEmpty()) {
                    ImageLoader.loadUrlFromContext(itemView.context, user.avatar)
                        .placeholder(R.drawable.default_round_head)
                        .error(R.drawable.default_round_head)
                        .into(containerView.findViewById<View>(R.id.layout_live_video).findViewById<CircleImageView>(R.id.iv_user_avatar))
                    ImageLoader.loadUrlFromContext(itemView.context, user.avatar)
                        .placeholder(R.drawable.default_round_head)
                        .error(R.drawable.default_round_head)
                        .into(containerView.findViewById<View>(R.id.layout_live_audio).findViewById<CircleImageView>(R.id.iv_user_avatar))
                }
                
                // 直播状态显示
                if (user.live_status == 1) {
                    // 正在直播
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<View>(R.id.v_background).visibility = View.VISIBLE
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<View>(R.id.v_background).visibility = View.VISIBLE
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<TDTextView>(R.id.tv_state_living).visibility = View.VISIBLE
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<TDTextView>(R.id.tv_state_living).visibility = View.VISIBLE
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<ImageView>(R.id.iv_living_label).visibility = View.VISIBLE
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<ImageView>(R.id.iv_living_label).visibility = View.VISIBLE
                    containerView.findViewById<View>(R.id.layout_live_video).isEnabled = true
                    
                    // Live status 1: tapping the avatar or the living label first disables the
                    // tapped view through disableForDelay. It then pauses music and opens the live
                    // room for the user's uid.
                    val clickListener = View.OnClickListener {
                        CommonUtils2.disableForDelay(it, 300)
                        musicHelper.pause()
                        IntentUtils.openLivePlayChecked(itemView.context as Activity, user.uid, "我的下载", "我的下载", 6)
                    }
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<FrameLayout>(R.id.fl_avatar).setOnClickListener(clickListener)
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<TDTextView>(R.id.tv_state_living).setOnClickListener(clickListener)
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<FrameLayout>(R.id.fl_avatar).setOnClickListener(clickListener)
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<TDTextView>(R.id.tv_state_living).setOnClickListener(clickListener)
                    
                    // The pulse only runs for a half that has data. Calling cancel before
                    // setTarget stops any run left from a previous bind of this holder. The 500
                    // duration is set after loading, so it overrides the animator resource's own
                    // duration.
                    if (data.video != null) {
                        pulseAnimator.cancel()
                        pulseAnimator.setTarget(containerView.findViewById<View>(R.id.layout_live_video).findViewById<FrameLayout>(R.id.fl_avatar))
                        pulseAnimator.setDuration(500)
                        pulseAnimator.start()
                    }
                    if (data.music != null) {
                        pulseAnimatorAlt.cancel()
                        pulseAnimatorAlt.setTarget(containerView.findViewById<View>(R.id.layout_live_audio).findViewById<FrameLayout>(R.id.fl_avatar))
                        pulseAnimatorAlt.setDuration(500)
                        pulseAnimatorAlt.start()
                    }
                } else {
                    // 未直播
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<View>(R.id.v_background).visibility = View.INVISIBLE
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<View>(R.id.v_background).visibility = View.INVISIBLE
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<TDTextView>(R.id.tv_state_living).visibility = View.GONE
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<TDTextView>(R.id.tv_state_living).visibility = View.GONE
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<ImageView>(R.id.iv_living_label).visibility = View.INVISIBLE
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<ImageView>(R.id.iv_living_label).visibility = View.INVISIBLE
                    
                    // Not live: the avatar opens the user's profile. The living label is hidden
                    // and gets no new listener here.
                    val clickListener = View.OnClickListener {
                        CommonUtils2.disableForDelay(it, 300)
                        IntentUtils.openUserProfileFrom(itemView.context as Activity, user.uid, 15)
                    }
                    containerView.findViewById<View>(R.id.layout_live_video).findViewById<FrameLayout>(R.id.fl_avatar).setOnClickListener(clickListener)
                    containerView.findViewById<View>(R.id.layout_live_audio).findViewById<FrameLayout>(R.id.fl_avatar).setOnClickListener(clickListener)
                    
                    // Stops any pulse still running from when this holder showed a live user.
                    pulseAnimator.cancel()
                    pulseAnimatorAlt.cancel()
                }
            } else {
                // No user on either half hides both avatar blocks.
                containerView.findViewById<View>(R.id.layout_live_video).visibility = View.GONE
                containerView.findViewById<View>(R.id.layout_live_audio).visibility = View.GONE
            }

            // The video half is set up only when there is video data; data.video is non-null here
            // because videoData came from it.
            if (videoData != null) {
                updateDownloadProgress(
                    containerView.findViewById<TDDonutProgress>(R.id.progressbar),
                    containerView.findViewById<TextView>(R.id.tvprogress),
                    containerView.findViewById<ImageView>(R.id.ivstart_video),
                    containerView.findViewById<ImageView>(R.id.ivmask),
                    containerView.findViewById<ImageView>(R.id.ivPause),
                    data.video!!.state,
                    data.video!!.progress
                )

                // Mask tap: in select mode it reports the position. Otherwise it looks up the task
                // by video id and calls resumeTask for state 1 and pauseTask for every other
                // state. An unknown id does nothing.
                containerView.findViewById<LinearLayout>(R.id.layout_mask).setOnClickListener {
                    ScreenUtils2.disableViewTemporarily(it)
                    if (selectMode) {
                        callback?.onItemPlay(currentPosition)
                        return@setOnClickListener
                    }

                    val task = AppComponents.downloader.findTask(data.video!!.data!!.videoId ?: "")
                    if (task != null) {
                        if (data.video!!.state == 1) {
                            AppComponents.downloader.resumeTask(task)
                        } else {
                            AppComponents.downloader.pauseTask(task)
                        }
                    }
                }

                // Main video tap. Any exception inside is caught and printed, so a failing path
                // does not crash the app.
                containerView.findViewById<RelativeLayout>(R.id.layout_video).setOnClickListener {
                    ScreenUtils2.disableViewTemporarily(it)
                    try {
                        if (selectMode) {
                            callback?.onItemPlay(currentPosition)
                            return@setOnClickListener
                        }
                        // State 3 plays, state 1 resumes the task, and any other state goes to
                        // cancelDownload, which pauses.
                        when (data.video!!.state) {
                            3 -> {
                                val downloader = AppComponents.downloader
                                // A state of 3 is not trusted alone: the downloader is asked
                                // again, and a missing file triggers restartDownload instead of
                                // playback.
                                val hasDownloaded = downloader.isDownloadComplete(videoData.videoId ?: "")
                                if (!hasDownloaded) {
                                    ToastUtil.getInstance().showToastSafe(context, "文件已经不存在，正在重新为你下载")
                                    restartDownload(videoData.videoId ?: "")
                                    return@setOnClickListener
                                }
                                logItemClick(data)
                                musicHelper.stopAnimation()
                                musicHelper.pause()
                                // When abEnabled is on, opening a video stamps the current time
                                // into upDateTime on the video task's tag and, when present, on
                                // the music task's tag. Each tag is written back with
                                // updateTaskData. A tag of another type skips the write, and the
                                // subscribe calls discard the results.
                                if (abEnabled) {
                                    val videoId = videoData.videoId ?: return@setOnClickListener
                                    AppComponents.downloader.findTask(videoId)?.let { task ->
                                        val tagData = task.tag as? DownloadVideoData
                                        tagData?.upDateTime = System.currentTimeMillis()
                                        AppComponents.downloader.updateTaskData(videoId, tagData ?: return@let).subscribe()
                                    }
                                    val dMusicData = data.music?.data
                                    if (dMusicData != null) {
                                        AppComponents.downloader.findTask(dMusicData.downloadId ?: "")?.let { task ->
                                            val tagData = task.tag as? DownloadMusicData
                                            tagData?.upDateTime = System.currentTimeMillis()
                                            AppComponents.downloader.updateTaskData(dMusicData.downloadId ?: "", tagData ?: return@let).subscribe()
                                        }
                                    }
                                }
                                // 联网时健身视频走单独的播放入口
                                if (tipsEnabled && AppComponents.network.isConnected() && user?.is_fitness == 1) {
                                    IntentUtils.openFitnessDownload(
                                        context as Activity,
                                        items,
                                        items.indexOf(data),
                                        "",
                                        "",
                                        "M022",
                                        1,
                                        true,
                                        0,
                                        "5",
                                        ""
                                    )
                                } else {
                                    // The folder holding videopath is passed, not the file itself;
                                    // an empty videopath gives a File whose parent is null.
                                    // currentPosition + 1 makes the position 1-based, so row 0 is
                                    // sent as 1.
                                    IntentUtils.playLocalVideo(
                                        context as Activity,
                                        data.title,
                                        File(videoData.videopath ?: "").parent,
                                        videoData.videoId,
                                        currentPosition + 1,
                                        "M022",
                                        videoData.showrank,
                                        buildPlaySpeedModel(videoData, currentPosition)
                                    )
                                }
                            }
                            1 -> {
                                AppComponents.downloader.findTask(videoData.videoId ?: "")?.let { task ->
                                    AppComponents.downloader.resumeTask(task)
                                }
                            }
                            else -> {
                                cancelDownload(videoData.videoId ?: "")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Title taps in select mode report the position. Otherwise they copy the video's
                // download url behind a label prefix and show a copied toast.
                containerView.findViewById<TextView>(R.id.tvtitle).setOnClickListener(
                    DoubleClickListener(3, object : DoubleClickListener.OnDoubleClickListener {
                        override fun onDoubleClick() {
                            if (selectMode) {
                                callback?.onItemPlay(currentPosition)
                                return
                            }
                            ClipboardUtil.copy("下载地址： " + videoData.videourl)
                            ToastUtil.getInstance().showToast4("已复制", Toast.LENGTH_SHORT)
                        }
                    })
                )

                // Send to computer works only for state 3 when the downloader still reports the
                // download complete. A missing file restarts the download, and an unfinished one
                // shows a toast. The send log gets an empty mp3id and the video id, so p_type
                // becomes 1.
                containerView.findViewById<TextView>(R.id.tvsend_file).setOnClickListener {
                    ScreenUtils2.disableViewTemporarily(it)
                    if (selectMode) {
                        callback?.onItemPlay(currentPosition)
                        return@setOnClickListener
                    }
                    if (data.video!!.state == 3) {
                        val hasDownloaded = AppComponents.downloader.isDownloadComplete(videoData.videoId ?: "")
                        if (hasDownloaded) {
                            IntentUtils.openSendFile(context, videoData.videopath)
                            logSendClick("", videoData.videoId)
                        } else {
                            ToastUtil.getInstance().showToastSafe(context, "文件已经不存在，正在重新为你下载")
                            restartDownload(videoData.videoId ?: "")
                        }
                    } else {
                        ToastUtil.getInstance().showToastSafe(context, "视频还没有下载完成，不能发送到电脑哦")
                    }
                }

                // Shares in the default mode and clears the red dot both in data and on screen. It
                // then logs the share with an empty mp3id.
                containerView.findViewById<FrameLayout>(R.id.fl_share).setOnClickListener { v ->
                    ScreenUtils2.disableViewTemporarily(v)
                    if (selectMode) {
                        callback?.onItemPlay(currentPosition)
                        return@setOnClickListener
                    }
                    shareVideo(videoData, PlayerShareHelper.getModeDefault())
                    data.showRedDot = false
                    containerView.findViewById<ImageView>(R.id.iv_red_point).visibility = View.GONE
                    logShareClick("", videoData.videoId)
                }
            } else {
                containerView.findViewById<RelativeLayout>(R.id.layout_video).visibility = View.GONE
            }

            val musicData = data.music?.data
            // The music half mirrors the video half, but is keyed by downloadId and filePath
            // instead of videoId.
            if (musicData != null) {
                containerView.findViewById<RelativeLayout>(R.id.layout_audio).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tvtitle_audio).text = musicData.title
                updateDownloadProgress(
                    containerView.findViewById<TDDonutProgress>(R.id.progressbar_audio),
                    containerView.findViewById<TextView>(R.id.tvprogress_audio),
                    containerView.findViewById<ImageView>(R.id.ivstart_audio),
                    containerView.findViewById<ImageView>(R.id.ivmask_audio),
                    containerView.findViewById<ImageView>(R.id.ivPause_audio),
                    data.music!!.state,
                    data.music!!.progress
                )
                // Re-syncs the shared player's animation with a reused row. If this track is
                // playing but the animation is on another view, the animation is moved here. If
                // the animation is on this row's view but another track is playing, it is stopped.
                // Without this, a recycled row could show an animated cover for the wrong track.
                if (musicHelper.isPlaying() && musicHelper.getPlayingPath() == musicData.filePath) {
                    if (musicHelper.getView() != containerView.findViewById<ImageView>(R.id.ivstart_motion)) {
                        musicHelper.playWithAnimation(containerView.findViewById<ImageView>(R.id.ivstart_motion), containerView.findViewById<ImageView>(R.id.ivstart_audio), musicData)
                    }
                } else if (musicHelper.getView() == containerView.findViewById<ImageView>(R.id.ivstart_motion)) {
                    musicHelper.stopAnimation()
                }

                // Music tap: in select mode it reports through onItemStop. State 3 with the file
                // on disk toggles the track: it pauses if this is the one playing, and otherwise
                // plays with animation and logs the click. A missing file restarts the download.
                // State 1 resumes the task, and other states pause it.
                containerView.findViewById<RelativeLayout>(R.id.layout_audio).setOnClickListener {
                    ScreenUtils2.disableViewTemporarily(it)
                    if (selectMode) {
                        callback?.onItemStop(currentPosition)
                        return@setOnClickListener
                    }
                    if (data.music!!.state == 3) {
                        if (FileUtils2.isPathExisting(musicData.filePath)) {
                            if (musicHelper.isPlaying() && musicHelper.getPlayingPath() == musicData.filePath) {
                                musicHelper.stopAnimation()
                                musicHelper.pause(fromType)
                            } else {
                                // Only fromType 1 passes a position: uiPosition minus one, so 5
                                // gives 4. Any other fromType passes -1.
                                val cPosition = if (fromType == 1) data.uiPosition - 1 else -1
                                musicHelper.playWithAnimation(containerView.findViewById<ImageView>(R.id.ivstart_motion), containerView.findViewById<ImageView>(R.id.ivstart_audio), musicData, cPosition, fromType)
                                logMp3Click(musicData.mp3id ?: "-1")
                            }
                        } else {
                            ToastUtil.getInstance().showToastSafe(context, "文件已经不存在，正在重新为你下载")
                            restartDownload(musicData.downloadId ?: "")
                        }
                    } else {
                        if (data.music!!.state == 1) {
                            val task = AppComponents.downloader.findTask(musicData.downloadId ?: "") ?: return@setOnClickListener
                            AppComponents.downloader.resumeTask(task)
                        } else {
                            cancelDownload(musicData.downloadId ?: "")
                        }
                    }
                }

                // Follows the same rules as the video send button, but the file is handed to
                // scanMediaFile before sending. The log gets the mp3id and an empty vid, so p_type
                // becomes 2.
                containerView.findViewById<TextView>(R.id.tvsend_file_audio).setOnClickListener {
                    ScreenUtils2.disableViewTemporarily(it)
                    if (selectMode) {
                        callback?.onItemStop(currentPosition)
                        return@setOnClickListener
                    }
                    if (data.music!!.state == 3) {
                        val hasDownloaded = AppComponents.downloader.isDownloadComplete(musicData.downloadId ?: "")
                        if (hasDownloaded) {
                            FileUtils2.scanMediaFile(musicData.filePath)
                            IntentUtils.openSendFile(context, musicData.filePath)
                            logSendClick(musicData.mp3id ?: "-1", "")
                        } else {
                            ToastUtil.getInstance().showToastSafe(context, "文件已经不存在，正在重新为你下载")
                            restartDownload(musicData.downloadId ?: "")
                        }
                    } else {
                        ToastUtil.getInstance().showToastSafe(context, "舞曲还没有下载完成，不能发送到电脑哦")
                    }
                }

                // Record button: in select mode it reports the position; otherwise it hands the
                // whole music unit to playMusic.
                containerView.findViewById<TextView>(R.id.tv_record).setOnClickListener {
                    ScreenUtils2.disableViewTemporarily(it)
                    if (selectMode) {
                        callback?.onItemStop(currentPosition)
                        return@setOnClickListener
                    }
                    playMusic(data.music!!)
                }
            } else {
                containerView.findViewById<RelativeLayout>(R.id.layout_audio).visibility = View.GONE
            }

            // The ad area is hidden on every bind.
            containerView.findViewById<RelativeLayout>(R.id.layout_ad).visibility = View.GONE

            // Sets padding by which halves are visible. With both shown, the audio half gets
            // largePadding on top and smallPadding below, and the video half gets the reverse.
            // With one half shown, that half gets smallPadding on both sides.
            when (layoutState) {
                1 -> {
                    containerView.findViewById<RelativeLayout>(R.id.layout_audio).setPadding(0, largePadding, 0, smallPadding)
                    containerView.findViewById<RelativeLayout>(R.id.layout_video).setPadding(0, smallPadding, 0, largePadding)
                }
                2 -> {
                    containerView.findViewById<RelativeLayout>(R.id.layout_video).setPadding(0, smallPadding, 0, smallPadding)
                }
                3 -> {
                    containerView.findViewById<RelativeLayout>(R.id.layout_audio).setPadding(0, smallPadding, 0, smallPadding)
                }
            }

            // Per-bind subscription, handed to addDeposit, that moves the matching progress ring
            // on the main thread. An event for the video id updates the video ring, and one for
            // the music downloadId updates the audio ring. An event matching neither is ignored.
            // Only the ring's progress changes; state text and icons wait for the next bind.
            addDeposit(AppComponents.downloader.eventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
                if (event.task.uniqueId == data.video?.data?.videoId) {
                    containerView.findViewById<TDDonutProgress>(R.id.progressbar).progress = event.progress
                } else if (event.task.uniqueId == data.music?.data?.downloadId) {
                    containerView.findViewById<TDDonutProgress>(R.id.progressbar_audio).progress = event.progress
                }
            })
        }

        /**
         * Derived from current visibility, so it must be read after bindData has set both halves.
         * Example: video visible and audio gone gives 2; audio only gives 3; both, or neither,
         * gives 1.
         */
        private val layoutState: Int
            get() {
                if (containerView.findViewById<RelativeLayout>(R.id.layout_video).visibility == View.VISIBLE && containerView.findViewById<RelativeLayout>(R.id.layout_audio).visibility == View.VISIBLE) {
                    return 1
                }
                if (containerView.findViewById<RelativeLayout>(R.id.layout_video).visibility == View.VISIBLE && containerView.findViewById<RelativeLayout>(R.id.layout_audio).visibility != View.VISIBLE) {
                    return 2
                }
                return if (containerView.findViewById<RelativeLayout>(R.id.layout_video).visibility != View.VISIBLE && containerView.findViewById<RelativeLayout>(R.id.layout_audio).visibility == View.VISIBLE) {
                    3
                } else 1
            }

        /**
         * Play-speed log model for the local player, with fixed page and module values, the given
         * position as a string, and the video's type and user id. It is called with
         * currentPosition, while playLocalVideo itself gets currentPosition + 1.
         */
        private fun buildPlaySpeedModel(data: DownloadVideoData, position: Int): VideoPlaySpeedModel {
            val picmodel = VideoPlaySpeedModel()
            picmodel.page = "1"
            picmodel.position = position.toString()
            picmodel.c_module = "P015"
            picmodel.c_page = "M022"
            picmodel.f_module = "M022"
            picmodel.videotype = data.videoType.toString()
            picmodel.vuid = data.userid
            return picmodel
        }

        /**
         * Music-click log. mp3id arrives as -1 when the track has no id, and p_source is
         * sourceTag.
         */
        private fun logMp3Click(mp3id: String) {
            val map = HashMapReplaceNull<String, Any>()
            map.put("event_id", "e_download_page_mp3_click")
            map.put("p_mp3id", mp3id)
            map.put("p_source", sourceTag)
            EventLog.sendEvent(map)
        }

        /**
         * Send-click log shared by both halves. p_type is 2 when vid is empty or null and 1
         * otherwise, so the music button's empty vid yields 2.
         */
        private fun logSendClick(mp3id: String, vid: String?) {
            val map = HashMapReplaceNull<String, Any>()
            map.put("event_id", "e_download_page_send_click")
            map.put("p_mp3id", mp3id)
            map.put("p_vid", vid)
            map.put("p_source", sourceTag)
            map.put("p_type", if (TextUtils.isEmpty(vid)) "2" else "1")
            EventLog.sendEvent(map)
        }

        /**
         * Share-click log, called only by the video share with an empty mp3id. Unlike
         * logSendClick, it carries no p_type.
         */
        private fun logShareClick(mp3id: String, vid: String?) {
            val map = HashMapReplaceNull<String, Any>()
            map.put("event_id", "e_download_page_share_click")
            map.put("p_mp3id", mp3id)
            map.put("p_vid", vid)
            map.put("p_source", sourceTag)
            EventLog.sendEvent(map)
        }
    }
}
