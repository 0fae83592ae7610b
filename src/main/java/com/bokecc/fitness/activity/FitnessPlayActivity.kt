package com.bokecc.fitness.activity

import android.Manifest
import android.content.DialogInterface
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.adapter.FitnessPlayListAdapter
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
import com.bokecc.fitness.models.FitnessVideoListEvent
import com.bokecc.fitness.view.CountdownController
import com.google.android.material.appbar.AppBarLayout
import com.ixdatia.datasdk.model.FdEncourageModel
import com.ixdatia.datasdk.model.FitFlowerModel
import com.ixdatia.datasdk.model.FitQuitModel
import com.ixdatia.datasdk.model.FitUserEntryModel
import com.ixdatia.datasdk.model.FitUserModel
import com.ixdatia.datasdk.model.VideoFitnessModel
import com.ixdatia.libijk.core.IjkVideoView
import com.ixdatia.recorder.api.TDIRecorder
import com.ixdatia.recorder.entry.TDRecorderCreator
import org.greenrobot.eventbus.EventBus
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Follow-along workout ("跟跳"): plays the fitness videos handed over by IntentUtils.openFitnessList
 * (a sticky FitnessVideoListEvent plus "index") or the one video of openFitnessPlayModel
 * ("videoinfo") after a five-second countdown, one after another. Rest breaks come at the times
 * of the video's encourage info, with the rest ad; a tap pauses (pause ad), a bubble ad shows after
 * its set play time; the list, the people working out now and an optional camera mirror sit
 * around the video. Leaving posts FitnessQuitEvent (code 1 after quitting early, 0 after the
 * whole list; text the video id; flag whether share ads may show; count the seconds played),
 * FitnessQuestionEvent and FitnessRefreshEvent.
 */
class FitnessPlayActivity : BaseActivity() {

    private val videos = ArrayList<TDVideoModel>()
    private var index = 0
    private var pSource = FitnessConstants.Companion.PSource.Fitness.typeValue.toString()

    private lateinit var videoView: IjkVideoView
    private lateinit var startView: TextView
    private lateinit var listAdapter: FitnessPlayListAdapter
    private lateinit var userAdapter: VideoUserAdapter
    private lateinit var countdownController: CountdownController
    private lateinit var restController: FitnessRestAdController
    private lateinit var pauseAdController: FitnessPauseAdController
    private lateinit var bubbleAdController: FitnessPlayBubbleAdController
    private var fitnessModel: VideoFitnessModel? = null
    private var recorder: TDIRecorder? = null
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
        val single = intent.getSerializableExtra("videoinfo") as? TDVideoModel
        if (single != null) {
            videos.add(single)
        } else {
            EventBus.getDefault().removeStickyEvent(FitnessVideoListEvent::class.java)?.let { videos.addAll(it.videos) }
            index = intent.getIntExtra("index", 0)
            if (index !in videos.indices) index = 0
        }
    }

    private fun initViews() {
        val appBarBehavior = AppBarLayout.Behavior()
        appBarBehavior.setDragCallback(FitnessPlayActivityDragCallback())
        (findViewById<View>(R.id.app_bar)!!.layoutParams as CoordinatorLayout.LayoutParams).behavior = appBarBehavior

        val playList = findViewById<RecyclerView>(R.id.rv_play_list)!!
        (playList.layoutParams as CoordinatorLayout.LayoutParams).behavior = AppBarLayout.ScrollingViewBehavior()
        playList.layoutManager = LinearLayoutManager(this)
        videos.forEachIndexed { i, video -> video.selecttype = if (i == index) 1 else 0 }
        listAdapter = FitnessPlayListAdapter(videos)
        listAdapter.itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> switchTo(position) }
        playList.adapter = listAdapter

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
            DialogFactory.createGeneral2Dialog(this, FitnessPlayActivityNestedDialogClickListener, null,
                    "", "无法播放此视频，请检查网络状态", "确定", "")
            true
        })
        videoView.setOnClickListener { togglePause() }

        startView = findViewById<TextView>(R.id.tv_start)!!
        startView.setOnClickListener { onStartClicked() }
        findViewById<View>(R.id.iv_back)!!.setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.iv_camera)!!.setOnClickListener { toggleCamera() }
        // The rest page takes the taps so they do not reach the video under it.
        findViewById<View>(R.id.fl_rest)!!.setOnClickListener(FitnessPlayActivityClickListener)
    }

    private fun initControllers() {
        countdownController = CountdownController(findViewById<TextView>(R.id.tv_countdown)!!, this,
                object : CountdownController.CountdownCallback {
                    override fun canStartCountdown(): Boolean = !started

                    override fun canCancelCountdown(): Boolean = !started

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
        videos.forEachIndexed { i, video -> video.selecttype = if (i == position) 1 else 0 }
        listAdapter.notifyDataSetChanged()
        restController.hideRest()
        pauseAdController.hide()
        leaveUsers()
        videoView.stopPlayback()
        prepare(position)
    }

    private fun onStartClicked() {
        if (completed) {
            completed = false
            restController.repeatRest()
            switchTo(0)
        }
        if (NetWorkHelper.isWifi(this)) {
            countdownController.onRecordPressed(startView)
        } else {
            DialogFactory.createGeneralDialog(this,
                    DialogInterface.OnClickListener { _, _ -> countdownController.onRecordPressed(startView) },
                    FitnessPlayActivityDialogClickListener,
                    "", "当前为非WiFi网络，继续播放将消耗流量", "继续播放", "取消")
        }
    }

    private fun startWorkout() {
        if (started || isFinishing) return
        started = true
        userPaused = false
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
                ApiRequestHelper.getBasicService2().sendFitnessPlayTime(video.vid), FitnessPlayActivityResponseCallback())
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
                                FitFlowerDialog(this@FitnessPlayActivity, data).show()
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
                        ApiRequestHelper.getInstance().requestWithLoader(this@FitnessPlayActivity,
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
                ApiRequestHelper.getBasicService2().quitFitUser(videos[index].vid, id), FitnessPlayActivityResponseCallback())
    }

    private fun toggleCamera() {
        val cameraView = findViewById<GLSurfaceView>(R.id.gl_camera)!!
        if (recorder != null) {
            releaseCamera()
            cameraView.visibility = View.GONE
            return
        }
        reqPermission(arrayOf(Manifest.permission.CAMERA), BaseActivity.PermissionCallback { _, granted ->
            if (granted && !isFinishing) {
                cameraView.visibility = View.VISIBLE
                recorder = TDRecorderCreator.getRecorderInstance(this)
                        .setGlSurfaceView(cameraView)
                        .setPerformanceListener(FitnessPlayActivityPerformanceListener())
                        .init()
                recorder?.onResume()
            }
        })
    }

    private fun releaseCamera() {
        recorder?.onPause()
        recorder?.destroy()
        TDRecorderCreator.destroyRecorderInstance()
        recorder = null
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
        recorder?.onResume()
        if (resumeOnReturn) {
            resumeOnReturn = false
            videoView.start()
        }
    }

    override fun onPause() {
        super.onPause()
        recorder?.onPause()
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
            releaseCamera()
        }
        super.onDestroy()
    }
}
