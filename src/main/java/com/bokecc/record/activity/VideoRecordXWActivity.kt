/*
 * Hosts the video-recording fragment for the "xiuwu" type. onCreate sets keep-screen-on and
 * fullscreen, calls checkPerMissions and registers for EventBus. When startPreview runs, it
 * collects parameters from intent extras and then from a matching scheme URI, builds the fragment
 * with them, and attaches it after the container's first layout. Later resumes attach or resume
 * the fragment again and log the page. Audio focus is held between onResume and onStop, and a
 * posted EventSaveDraft closes the activity.
 */
package com.bokecc.record.activity

import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import com.bokecc.log.ActionLogger
import com.bokecc.basic.utils.AudioFocusUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseRecordActivity
import com.bokecc.dance.models.event.EventSaveDraft
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.record.fragment.VideoRecordXWFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedHashMap

class VideoRecordXWActivity : BaseRecordActivity() {
    /**
     * Stays null until initFragment runs, so the null checks below also cover the time before
     * startPreview.
     */
    private var fragment: VideoRecordXWFragment? = null
    // 音乐id
    private var mp3Id: String? = null
    // 音乐路径  外源音频
    private var mp3Path: String? = null
    // 滤镜id
    private var filterId: String? = null
    // 活动id
    private var activeId: String? = null
    // 活动名称
    private var activeName: String? = null
    // 编辑页面启动前activity
    private var startActivityName: String? = null
    // 额外字段
    private var extras: String? = null
    /**
     * Set only when the activity was opened through the scheme with a data URI, and passed to
     * openMainWithScheme on back.
     */
    private var schemeOpened = false

    // 首次onResume时不重复初始化fragment
    private var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before super.onCreate so the screen stays on from the start.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        matchNotchScreen()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_record_w)
        setSwipeEnable(false)
        checkPerMissions()
        EventBus.getDefault().register(this)
    }

    /**
     * Order matters: the scheme values must be read after the extras so they override them, and
     * the fragment must exist before the layout listener can attach it.
     */
    override fun startPreview() {
        getMusicFromIntent()
        handleScheme()
        initFragment()
        initAfterLayout()
    }

    /**
     * 创建fragment并设置参数
     */
    private fun initFragment() {
        // 获取要传递给fragment的参数
        val bundle = Bundle()
        // Any of these may be null if neither the extras nor the scheme supplied it.
        bundle.putString("mp3id", mp3Id)
        bundle.putString("mp3path", mp3Path)
        bundle.putString("filterid", filterId)
        bundle.putString("activeid", activeId)
        bundle.putString("activeName", activeName)
        bundle.putString("startActivityName", startActivityName)
        bundle.putString("extras", extras)
        // The fragment is only created here; showFragmentAndLogPage attaches it once the container has been laid
        // out.
        fragment = VideoRecordXWFragment.newInstance()
        fragment?.arguments = bundle
    }

    /**
     * 初始化log
     */
    private fun showFragmentAndLogPage() {
        // Replaces only when the fragment is not yet added, but startPreview and setCurType run on
        // every call.
        if (fragment != null && !fragment!!.isAdded) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(com.ixdatia.fitness.R.id.layout_container, fragment!!).commitAllowingStateLoss()
        }
        fragment?.startPreview()
        fragment?.setCurType("xiuwu")

        // 拍摄准备页
        val eventParams = LinkedHashMap<String, Any>()
        eventParams["event_id"] = "e_shoot_page_prepare"
        eventParams["p_type"] = "show"
        // p_source is sent only when a default source is set.
        if (!TextUtils.isEmpty(EventLog.defaultSource)) {
            eventParams["p_source"] = EventLog.defaultSource
        }
        EventLog.sendEvent(eventParams)
        ActionLogger.logPageView("拍摄准备页")
    }

    /**
     * 从intent中读取参数
     */
    private fun getMusicFromIntent() {
        // Only non-empty extras overwrite a field, so empty extras never clear a value.
        if (!intent.getStringExtra("mp3id").isNullOrEmpty())
            mp3Id = intent.getStringExtra("mp3id")
        if (!intent.getStringExtra("mp3path").isNullOrEmpty())
            mp3Path = intent.getStringExtra("mp3path")
        if (!intent.getStringExtra("filterid").isNullOrEmpty())
            filterId = intent.getStringExtra("filterid")
        if (!intent.getStringExtra("activeid").isNullOrEmpty())
            activeId = intent.getStringExtra("activeid")
        if (!intent.getStringExtra("activeName").isNullOrEmpty())
            activeName = intent.getStringExtra("activeName")
        if (!intent.getStringExtra("startActivityName").isNullOrEmpty())
            startActivityName = intent.getStringExtra("startActivityName")
        if (!intent.getStringExtra("extras").isNullOrEmpty())
            extras = intent.getStringExtra("extras")
    }

    /**
     * 获取活动id，活动名称，音乐，滤镜等
     */
    fun handleScheme() {
        var uri: Uri? = null
        val scheme = intent.scheme
        val data: String = resources.getString(R.string.tangdouscheme)
        // The URI is read only when the intent's scheme equals the tangdouscheme resource exactly.
        if (!TextUtils.isEmpty(scheme) && data == scheme) {
            uri = intent.data
            if (uri != null) {
                schemeOpened = true
                // Non-empty query values win over extras. For example, extra mp3id "a" with query
                // mp3id "b" gives "b". mp3path has no query counterpart.
                if (!TextUtils.isEmpty(uri.getQueryParameter("mp3id")))
                    mp3Id = uri.getQueryParameter("mp3id")
                if (!TextUtils.isEmpty(uri.getQueryParameter("filterid")))
                    filterId = uri.getQueryParameter("filterid")
                if (!TextUtils.isEmpty(uri.getQueryParameter("activeid")))
                    activeId = uri.getQueryParameter("activeid")
                if (!TextUtils.isEmpty(uri.getQueryParameter("activeName")))
                    activeName = uri.getQueryParameter("activeName")
                // Fills startActivityName from the query key editeActivityName.
                if (!TextUtils.isEmpty(uri.getQueryParameter("editeActivityName")))
                    startActivityName = uri.getQueryParameter("editeActivityName")
                if (!TextUtils.isEmpty(uri.getQueryParameter("extras")))
                    extras = uri.getQueryParameter("extras")
            }
        }
    }

    /**
     * 布局完成后初始化fragment
     */
    private fun initAfterLayout() {
        findViewById<FrameLayout>(R.id.layout_container).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so showFragmentAndLogPage runs once per startPreview, not on every layout pass.
                findViewById<FrameLayout>(R.id.layout_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                showFragmentAndLogPage()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        AudioFocusUtils.requestAudioFocus(audioFocusListener)
        // The first resume is skipped because initAfterLayout performs the first attach; later
        // resumes re-run showFragmentAndLogPage, resuming preview and logging the page view again.
        if (!firstResume && fragment != null) {
            showFragmentAndLogPage()
        }
        // Cleared after the first resume, even when fragment was still null then.
        firstResume = false
        ScreenUtils.hideNavigationBar(this)
    }

    /**
     * Focus changes are ignored; the same instance must be passed to abandonAudioFocus.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener {}

    override fun onStop() {
        super.onStop()
        // Pairs with the request in onResume, so focus is held only while the activity is started.
        AudioFocusUtils.abandonAudioFocus(audioFocusListener)
    }

    override fun onBackPressed() {
        if (isSchemeOpenApp()) {
            IntentUtils.openMainWithScheme(this@VideoRecordXWActivity, schemeOpened)
        }
        // super.onBackPressed is not called, so leaving the screen depends on the fragment's
        // handling.
        fragment?.handleBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any posted EventSaveDraft closes the activity on the main thread while it is registered
     * between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAfterSaveDraft(eventSaveDraft: EventSaveDraft) {
        finish()
    }
}
