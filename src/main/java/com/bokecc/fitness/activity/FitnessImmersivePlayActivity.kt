package com.bokecc.fitness.activity

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.fitness.FitnessConstants
import com.bokecc.fitness.FitnessPauseAdController
import com.bokecc.fitness.FitnessPlayBubbleAdController
import com.bokecc.fitness.FitnessRestAdController
import com.bokecc.fitness.adapter.VideoUserAdapter
import com.bokecc.fitness.dialog.FitFlowerDialog
import com.bokecc.fitness.dialog.FitQuitDialog
import com.bokecc.fitness.models.FitnessQuestionEvent
import com.bokecc.fitness.models.FitnessQuitEvent
import com.bokecc.fitness.models.FitnessRefreshEvent
import com.bokecc.fitness.models.FitnessResumeEvent
import com.bokecc.fitness.view.CountdownController
import com.google.android.material.appbar.AppBarLayout
import com.ixdatia.datasdk.model.FdEncourageModel
import com.ixdatia.datasdk.model.FitFlowerModel
import com.ixdatia.datasdk.model.FitQuitModel
import com.ixdatia.datasdk.model.FitUserEntryModel
import com.ixdatia.datasdk.model.FitUserModel
import com.ixdatia.datasdk.model.VideoFitnessModel
import com.ixdatia.libijk.core.IjkVideoView
import org.greenrobot.eventbus.EventBus
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Follow-along workout of the one video a player page hands over (IntentUtils.openFitnessImmersive:
 * "videoinfo", and "startTime", the position in ms it had reached there, where the workout goes
 * on): no list and no camera, otherwise the countdown, rest breaks, pause and bubble ads and the
 * events on leaving of FitnessPlayActivity. Closing posts FitnessResumeEvent so the video page
 * under it plays on.
 */
class FitnessImmersivePlayActivity : BaseActivity() {

    private val videos = ArrayList<TDVideoModel>()
    private var index = 0
    private var pSource = FitnessConstants.Companion.PSource.Immerse_Fit_Button.typeValue.toString()
    private var startTime = 0L

    private lateinit var videoView: IjkVideoView
    private lateinit var startView: TextView
    private lateinit var userAdapter: VideoUserAdapter
    private lateinit var countdownController: CountdownController
    private lateinit var restController: FitnessRestAdController
    private lateinit var pauseAdController: FitnessPauseAdController
    private lateinit var bubbleAdController: FitnessPlayBubbleAdController
    private var fitnessModel: VideoFitnessModel? = null
    private var enterId: String? = null

    private var started = false
    private var completed = false
    private var userPaused = false
    private var resumeOnReturn = false
    private var playSeconds = 0

    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            onTick()
            handler.postDelayed(this, 1000)
        }
    }

    // The countdown reaches 0 at 4800 ms (see CountdownController.tick).
    private val startRunnable = Runnable { startWorkout() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fitness_play)
        setSwipeEnable(false)
        readIntent()
        if (videos.isEmpty()) {
            finish()
            return
        }
        initViews()
        initControllers()
        val viewModel = FitnessViewModel(this)
        viewModel.fitnessLiveData.observe(this, Observer { fitnessModel = it })
        // Reading responseLiveData starts the init request that fills fitnessLiveData; the
        // picture-in-picture video it brings is not shown on this page.
        viewModel.responseLiveData.observe(this, Observer { })
        prepare(index)
        handler.post(ticker)
    }

    private fun readIntent() {
        intent.getStringExtra("psource")?.takeIf { it.isNotEmpty() }?.let { pSource = it }
        startTime = intent.getLongExtra("startTime", 0L)
        (intent.getSerializableExtra("videoinfo") as? TDVideoModel)?.let { videos.add(it) }
    }

    private fun initViews() {
        val appBarBehavior = AppBarLayout.Behavior()
        appBarBehavior.setDragCallback(FitnessImmersivePlayActivityDragCallback())
        (findViewById<View>(R.id.app_bar)!!.layoutParams as CoordinatorLayout.LayoutParams).behavior = appBarBehavior

        findViewById<View>(R.id.rv_play_list)!!.visibility = View.GONE
        findViewById<View>(R.id.iv_camera)!!.visibility = View.GONE

        val users = findViewById<RecyclerView>(R.id.rv_users)!!
        users.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        userAdapter = VideoUserAdapter(this, emptyList())
        users.adapter = userAdapter

        videoView = IjkVideoView(this)
        findViewById<FrameLayout>(R.id.fl_video)!!.addView(videoView, 0,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoView.setOnPreparedListener(IMediaPlayer.OnPreparedListener {
            if (started && !userPaused && !restController.isRestVisible()) {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) videoView.start() else resumeOnReturn = true
            }
        })
        videoView.setOnCompletionListener(IMediaPlayer.OnCompletionListener { onVideoCompleted() })
        videoView.setOnErrorListener(IMediaPlayer.OnErrorListener { _, _, _ ->
            DialogFactory.createGeneral2Dialog(this, FitnessImmersivePlayActivityNestedDialogClickListener, null,
                    "", "无法播放此视频，请检查网络状态", "确定", "")
            true
        })
        videoView.setOnClickListener { togglePause() }

        startView = findViewById<TextView>(R.id.tv_start)!!
        startView.setOnClickListener { onStartClicked() }
        findViewById<View>(R.id.iv_back)!!.setOnClickListener { onBackPressed() }
        // The rest page takes the taps so they do not reach the video under it.
        findViewById<View>(R.id.fl_rest)!!.setOnClickListener(FitnessImmersivePlayActivityClickListener)
    }

    private fun initControllers() {
        countdownController = CountdownController(findViewById<TextView>(R.id.tv_countdown)!!, this,
                object : CountdownController.CountdownCallback {
                    override fun canStartCountdown(): Boolean = !started

                    override fun canCancelCountdown(): Boolean {
                        if (started) return false
                        handler.removeCallbacks(startRunnable)
                        return true
                    }

                    override fun onCountdownStart() {
                        startView.visibility = View.GONE
                        handler.postDelayed(startRunnable, 4800)
                    }
                })
        restController = FitnessRestAdController(this, findViewById<ViewGroup>(R.id.fl_rest)!!, pSource)
        restController.setListener(object : FitnessRestAdController.RestAdListener {
            override fun onAdReady() {
                videoView.pause()
            }

            override fun onRestFinished() {
                if (!userPaused) {
                    videoView.start()
                }
            }
        })
        pauseAdController = FitnessPauseAdController(this, findViewById<ViewGroup>(R.id.fl_pause_ad)!!, useFitnessAd())
        pauseAdController.setListener(FitnessImmersivePlayActivityPauseAdListener())
        bubbleAdController = FitnessPlayBubbleAdController(this, findViewById<ViewGroup>(R.id.fl_bubble_ad)!!)
    }

    private fun useFitnessAd() = pSource == FitnessConstants.Companion.PSource.Fitness.typeValue.toString()

    private fun adsAllowed() = !GlobalApplication.getGlobalApp().isClearAd()

    private fun playUrl(video: TDVideoModel): String? {
        val playUrl = video.playurl
        return playUrl?.hd?.firstOrNull()?.url ?: playUrl?.sd?.firstOrNull()?.url ?: video.videourl
    }

    private fun prepare(position: Int) {
        index = position
        val video = videos[position]
        videoView.setVideoPath(playUrl(video))
        loadRestInfo(video.vid)
        loadUsers(video.vid)
    }

    private fun switchTo(position: Int) {
        if (position !in videos.indices) return
        restController.hideRest()
        pauseAdController.hide()
        leaveUsers()
        videoView.stopPlayback()
        prepare(position)
    }

    private fun onStartClicked() {
        if (completed) {
            completed = false
            startTime = 0L
            restController.repeatRest()
            switchTo(0)
        }
        if (NetWorkHelper.isWifi(this)) {
            countdownController.onRecordPressed(startView)
        } else {
            DialogFactory.createGeneralDialog(this,
                    DialogInterface.OnClickListener { _, _ -> countdownController.onRecordPressed(startView) },
                    FitnessImmersivePlayActivityDialogClickListener,
                    "", "当前为非WiFi网络，继续播放将消耗流量", "继续播放", "取消")
        }
    }

    private fun startWorkout() {
        if (started || isFinishing) return
        started = true
        userPaused = false
        if (startTime > 0) {
            videoView.seekTo(startTime.toInt())
        }
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            resumeOnReturn = true
            return
        }
        videoView.start()
    }

    /**
     * Runs every second: counts the seconds played, stops for a rest when the position reaches the
     * next rest time, and loads the bubble ad once its show time has been played.
     */
    private fun onTick() {
        if (!started || !videoView.isPlaying) return
        playSeconds++
        val restTime = restController.getRestTime()
        if (restTime > 0 && videoView.currentPosition >= restTime * 1000 && !restController.isAdLoading()) {
            videoView.pause()
            restController.loadAd()
            // Without an answer from the ad loader the rest page still comes up after 3 s.
            handler.postDelayed({
                if (restController.isAdLoading()) {
                    restController.setAdCancelled(true)
                    restController.setAdLoading(false)
                    restController.playRestVoice()
                }
            }, 3000)
        }
        if (fitnessModel?.bubble_switch == "1" && adsAllowed() && playSeconds == bubbleAdController.showTimeSec) {
            bubbleAdController.loadAd()
        }
    }

    private fun togglePause() {
        if (!started || restController.isRestVisible()) return
        if (videoView.isPlaying) {
            userPaused = true
            videoView.pause()
            if (fitnessModel?.stop_switch == "1" && adsAllowed()) {
                pauseAdController.loadThirdPartyAd()
            }
        } else {
            userPaused = false
            pauseAdController.hide()
            videoView.start()
        }
    }

    private fun onVideoCompleted() {
        val video = videos[index]
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().sendFitnessPlayTime(video.vid), FitnessImmersivePlayActivityResponseCallback())
        if (index + 1 < videos.size) {
            switchTo(index + 1)
            return
        }
        completed = true
        started = false
        startView.text = "再跳一遍"
        startView.visibility = View.VISIBLE
        if (AccountUtils.isLoggedIn()) {
            ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().submitFitTask(),
                    object : SimpleResponseCallback<FitFlowerModel?>() {
                        override fun onSuccess(data: FitFlowerModel?, info: ResponseCallback.ResponseInfo?) {
                            if (data != null && !isFinishing) {
                                FitFlowerDialog(this@FitnessImmersivePlayActivity, data).show()
                            }
                        }

                        override fun onFailure(message: String?, code: Int) {
                        }
                    })
        }
    }

    private fun loadRestInfo(vid: String?) {
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getFitEncourage(vid),
                object : SimpleResponseCallback<FdEncourageModel?>() {
                    override fun onSuccess(data: FdEncourageModel?, info: ResponseCallback.ResponseInfo?) {
                        restController.setRestInfo(data)
                        if (startTime > 0) {
                            restController.seekRestTime(startTime.toInt())
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                    }
                })
    }

    /**
     * Joins the video's "working out now" room and shows the others in it.
     */
    private fun loadUsers(vid: String?) {
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getEnterId(vid),
                object : SimpleResponseCallback<FitUserEntryModel?>() {
                    override fun onSuccess(data: FitUserEntryModel?, info: ResponseCallback.ResponseInfo?) {
                        enterId = data?.enter_id
                        ApiRequestHelper.getInstance().requestWithLoader(this@FitnessImmersivePlayActivity,
                                ApiRequestHelper.getBasicService2().getFitUser(vid, 1, 1, 0, enterId),
                                object : SimpleResponseCallback<FitUserModel?>() {
                                    override fun onSuccess(data: FitUserModel?, info: ResponseCallback.ResponseInfo?) {
                                        userAdapter.setUsers(data?.user_list ?: emptyList())
                                    }

                                    override fun onFailure(message: String?, code: Int) {
                                    }
                                })
                    }

                    override fun onFailure(message: String?, code: Int) {
                    }
                })
    }

    private fun leaveUsers() {
        val id = enterId ?: return
        enterId = null
        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getBasicService2().quitFitUser(videos[index].vid, id), FitnessImmersivePlayActivityResponseCallback())
    }

    override fun onBackPressed() {
        if (!started || completed) {
            quit()
            return
        }
        videoView.pause()
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getFitQuitInfo(),
                object : SimpleResponseCallback<ArrayList<FitQuitModel>?>() {
                    override fun onSuccess(data: ArrayList<FitQuitModel>?, info: ResponseCallback.ResponseInfo?) {
                        showQuitDialog(pickQuitModel(data))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        quit()
                    }
                })
    }

    /**
     * The quit words whose minute range [start, over) holds the minutes played, else the first.
     */
    private fun pickQuitModel(models: List<FitQuitModel>?): FitQuitModel? {
        val minutes = playSeconds / 60
        return models?.firstOrNull {
            val start = it.start?.toIntOrNull() ?: 0
            val over = it.over?.toIntOrNull() ?: Int.MAX_VALUE
            minutes in start until over
        } ?: models?.firstOrNull()
    }

    private fun showQuitDialog(model: FitQuitModel?) {
        FitQuitDialog(this, object : FitQuitDialog.FitQuitListener {
            override fun onConfirm() {
                quit()
            }

            override fun onCancel() {
                if (!userPaused && !restController.isRestVisible()) {
                    videoView.start()
                }
            }

            override fun onAdLoaded() {
            }
        }, model, fitnessModel?.pop_switch == "1", useFitnessAd(), pSource).show()
    }

    private fun quit() {
        val vid = videos[index].vid
        if (playSeconds > 0) {
            val canShare = fitnessModel?.share_switch == "1" && adsAllowed()
            EventBus.getDefault().post(FitnessQuitEvent(if (completed) 0 else 1, vid, canShare, playSeconds))
        }
        val questions = fitnessModel?.question_arr
        if (questions != null && questions.isNotEmpty()) {
            EventBus.getDefault().post(FitnessQuestionEvent(questions, vid))
        }
        EventBus.getDefault().post(FitnessRefreshEvent())
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (resumeOnReturn) {
            resumeOnReturn = false
            videoView.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (videoView.isPlaying) {
            resumeOnReturn = true
            videoView.pause()
        }
        restController.pauseVoice()
        countdownController.muteSound()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        if (videos.isNotEmpty()) {
            countdownController.stopSound()
            restController.hideRest()
            bubbleAdController.cancelled = true
            bubbleAdController.cancelHide()
            leaveUsers()
            videoView.release(true)
        }
        RxBus.getInstance().post(FitnessResumeEvent())
        super.onDestroy()
    }
}
