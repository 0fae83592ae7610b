/*
 * Builds and drives the personal-center page: one fragment inflates a single layout, routes its
 * tappable rows through a shared click listener, and fills counters, the avatar frame, a rotating
 * floating ad image, a horizontal download strip and draft badges. Data comes from network
 * requests, preferences, the download manager and a background file scan. onViewCreated sets up
 * the views and the EventBus and RxBus subscriptions, then refreshUserInfo starts most loads;
 * onResume, lazyLoad and the bus events repeat them when the page returns or data changes. Loaders
 * write fields such as the red-packet data, permission, team and orderUrl, which click handlers
 * read later, so a tap before its loader finishes sees the previous or default value.
 */
package com.bokecc.dance.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.badger.BadgeManager
import com.bokecc.badger.OppoBadger
import com.bokecc.basic.download.DownloadManager
import com.bokecc.basic.download.DownloadTask
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AppUtils2
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.basic.utils.videocrop.DensityUtil
import com.bokecc.dance.R
import com.bokecc.dance.activity.MainActivity
import com.bokecc.dance.ads.manager2.GridReporter as ServiceGridReporter
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.interfacepack.DebouncedClickListener
import com.bokecc.dance.models.ItemTypeInfoModel
import com.bokecc.dance.models.event.EventProfileRefresh
import com.bokecc.dance.models.event.EventRefreshDraftNum
import com.bokecc.dance.models.event.EventToMyCollect
import com.bokecc.dance.models.rxbusevent.RefreshMineEvent
import com.bokecc.dance.sdk.DownloadItem
import com.bokecc.dance.sdk.TransferInfoStore
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.serverlog.TdLogTracker
import com.bokecc.dance.task.PermissionLoader
import com.bokecc.dance.views.LevelIconBinder
import com.bokecc.features.download.DownloadListAdapter as MineDownloadDelegate
import com.bokecc.features.download.MineDownloadVM
import com.bokecc.live.LiveConfig
import com.bokecc.stat.TabStat
import com.bokecc.tinyvideo.model.DraftsVideoConfig
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.ktx.lazyViewModel
import com.ixdatia.datasdk.model.MineNum
import com.ixdatia.datasdk.model.PermissionModel
import com.ixdatia.datasdk.model.Recommend
import com.ixdatia.datasdk.model.RecommendBall
import com.ixdatia.datasdk.model.TeamInfo
import com.ixdatia.liblog.app.PageTracker
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_mine_new_x.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * 个人中心
 */
class MineFragmentNew : BaseFragment() {

    /**
     * URLs already reported through TdLogTracker.reportView during the current visible period;
     * onUserVisible clears it, so each ad URL is reported at most once per visit.
     */
    private val reportedUrls = mutableMapOf<String, Boolean>()
    /**
     * Throttle flag for loadMineNums. A timer clears it 300 ms after a request starts, not when
     * the response arrives, so calls inside that window are dropped.
     */
    private var numLoading = false
    /**
     * Snapshot of the A/B switch read once in initViews. It picks the quick-entry row layout and
     * also chooses the download-count branch in loadCounts.
     */
    private var abEnabled = false
    /**
     * Makes startExposure report the download strip only once for the life of this fragment
     * instance.
     */
    private var exposureStarted = false
    /**
     * Parsed favourite count from the last successful loadMineNums. A missing or unparsable value
     * becomes 0 through parseIntSafe.
     */
    private var favCount = 0
    /**
     * Throttle flag for loadTabBall, cleared by an 800 ms timer so repeated resume or refresh
     * calls do not stack ad requests.
     */
    private var tabBallLoading = false
    /**
     * One listener shared by every row registered in initViews, dispatching on view id. Several
     * ids do the same thing (the two collect rows, the two draft rows, the two download rows,
     * tv_go and the expert icon) because both the classic header and the A/B quick-entry row are
     * wired to it.
     */
    private var clickListener: DebouncedClickListener? = object : DebouncedClickListener() {
        override fun onClick(v: View?) {
            super.onClick(v)
            when (v?.id) {
                R.id.layout_download -> { //视频缓存
                    StatUtils.onEvent(activity, "EVENT_XB_MY_DOWN")
                    IntentUtils.openMyDownload(activity, "")
                }
                // Collect, expert and profile actions need a signed-in account; without one each
                // branch opens the login screen instead of the target page.
                R.id.layout_my_collect -> { //我的收藏
                    StatUtils.onEvent(hostActivity, "EVENT_XBGCW_MY_COLLECT")
                    if (AccountUtils.isLoggedIn()) {
                        IntentUtils.openMyCollect(hostActivity, "")
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }
                R.id.layout_collect -> { //我的收藏
                    StatUtils.onEvent(hostActivity, "EVENT_XBGCW_MY_COLLECT")
                    if (AccountUtils.isLoggedIn()) {
                        IntentUtils.openMyCollect(hostActivity, "")
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }
                // Whether the user has already started the expert flow, as stored in AppPrefs,
                // decides between the detail page and the start page. The analytics event is only
                // sent on the signed-in path.
                R.id.tv_go -> {
                    if (AccountUtils.isLoggedIn()) {
                        if (AppPrefs.isHasStartExpert(hostActivity))
                            IntentUtils.openExpertDetail(hostActivity)
                        else
                            IntentUtils.openExpertStart(hostActivity)
                        StatUtils.onEvent(hostActivity, "EVENT_CLICK_MY_UPGRADETALENT")
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }
                R.id.iv_mine_expert -> {
                    if (AccountUtils.isLoggedIn()) {
                        if (AppPrefs.isHasStartExpert(hostActivity))
                            IntentUtils.openExpertDetail(hostActivity)
                        else
                            IntentUtils.openExpertStart(hostActivity)
                        StatUtils.onEvent(hostActivity, "EVENT_CLICK_MY_UPGRADETALENT")
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }
                R.id.layout_Drafts -> { //草稿箱
                    IntentUtils.openDrafts(activity)
                }
                R.id.layout_draft -> { //草稿箱
                    IntentUtils.openDrafts(activity)
                }
                // Both the classic history row and the A/B "lately" row open the same
                // watch-history screen.
                R.id.layout_Watch_History, R.id.layout_lately -> {  //看过啊 -> 最近观看
                    StatUtils.onEvent(activity, "EVENT_PROFILE_WATCHHISTORY_FOUR_FVIE")
                    IntentUtils.openWatchHistory(activity)
                }
                R.id.layout_my_set -> {
                    IntentUtils.openSetActivity(activity, shareTitle, shareUrl)
                }
                // The new-message label is hidden right away. When signed out, the badge count is
                // reset to 0 through OppoBadger. LoginUtil.checkLogin then opens messages only
                // after a successful login.
                R.id.layout_my_mesage -> { //我的消息
                    tv_new_message.visibility = View.GONE
                    if (!AccountUtils.isLoggedIn()) {
                        OppoBadger.applyBadgeCount(hostActivity, 0)
                    }
                    LoginUtil.checkLogin(hostActivity, object : LoginUtil.LoginCallback {
                        override fun onLogin() {
                            IntentUtils.openMessage(hostActivity)
                        }
                    })
                }

                // EVENT_PROFILE_SHOW is logged only while the profile-completion prompt is
                // visible, which applyMineNum decides from is_show_flowers.
                R.id.layout_header -> {
                    if (AccountUtils.isLoggedIn()) {
                        if (rl_perfect_container.visibility == View.VISIBLE) {
                            StatUtils.onEvent(hostActivity, "EVENT_PROFILE_SHOW")
                        }
                        IntentUtils.openProfile(hostActivity)
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }
                // Uses the permission model saved by loadPermission. If that load has not
                // finished, or the withdraw URL is empty, the tap does nothing.
                R.id.layout_my_income -> { // 直播收益
                    permission?.let {
                        if (!it.live_withdraw_url.isNullOrEmpty()) {
                            IntentUtils.toWebView(activity, permission?.live_withdraw_url, null)
                        }
                    }
                }

                R.id.layout_profile -> { //资料
                    if (AccountUtils.isLoggedIn()) {
                        IntentUtils.openUserProfileFrom(hostActivity, AccountUtils.getUserId(), 33)
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }

                R.id.layout_num_video -> { //视频
                    if (AccountUtils.isLoggedIn()) {
                        IntentUtils.openUserProfileFrom(hostActivity, AccountUtils.getUserId(), 1)
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }

                // An empty follow-count label means loadMineNums has not filled it, for example
                // after a logout reset, so the handler shows a toast and stops instead of opening
                // the list.
                R.id.layout_num_follow -> { //我的关注
                    if (AccountUtils.isLoggedIn()) {
                        if (TextUtils.isEmpty(tv_num_follow.text)) {
                            ToastUtil.getInstance().showToastSafe(hostActivity, "暂无关注人")
                            return
                        }
                        // The list only opens for a non-empty user id other than "0"; otherwise
                        // the tap is silently ignored.
                        if (!TextUtils.isEmpty(AccountUtils.getUserId()) && "0" != AccountUtils.getUserId()) {
                            IntentUtils.openFans(hostActivity, false, AccountUtils.getUserId())
                        }
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }

                R.id.layout_num_follower -> { // 我的粉丝
                    if (AccountUtils.isLoggedIn()) {
                        if (TextUtils.isEmpty(tv_num_follower.text)) {
                            ToastUtil.getInstance().showToastSafe(hostActivity, "暂无粉丝")
                            return
                        }
                        if (!TextUtils.isEmpty(AccountUtils.getUserId()) && "0" != AccountUtils.getUserId()) {
                            IntentUtils.openFans(hostActivity, true, AccountUtils.getUserId())
                        }
                    } else {
                        IntentUtils.showLogin(hostActivity)
                    }
                }

                // Signed-out users go straight to team registration. Signed-in users need a
                // network connection, because loadTeam asks the server whether they already belong
                // to a team.
                R.id.layout_my_team -> {
                    StatUtils.onEvent(activity, "EVENT_PROFILE_MYTEAM_FOUR_FIVE")
                    if (!AccountUtils.isLoggedIn()) {
                        IntentUtils.openTeamRegister(hostActivity)
                        return
                    }
                    if (!NetWorkHelper.isNetworkAvailable(hostActivity)) {
                        ToastUtil.getInstance().showToast5("请检查网络连接")
                        return
                    }
                    loadTeam()
                }
                R.id.layout_my_order -> {
                    EventLog.reportEvent2("e_myhome_retailer_entrance")
                    // orderUrl comes from initShopTip. URLs containing the host string in this
                    // check open through IntentUtils.openYouzan, and every other URL opens in the
                    // generic web view.
                    if (orderUrl.contains("youzan.com")) {
                        IntentUtils.openYouzan(hostActivity, orderUrl)
                    } else {
                        IntentUtils.toWebView(hostActivity, orderUrl, object : HashMap<String, Any>() {})
                    }
                    // Tapping the shop entry records today in BadgeManager and hides the dot.
                    // initShopTip asks BadgeManager.needsUpdate whether the dot comes back.
                    BadgeManager.with(hostActivity).saveToday()
                    v_shop_point.visibility = View.GONE
                }

                R.id.layout_my_down -> { // 我的下载
                    StatUtils.onEvent(activity, "EVENT_XB_MY_DOWN")
                    IntentUtils.openMyDownload(activity, "")
                }

                // Page-name parameters are appended to the fixed flower-center address before it
                // opens.
                R.id.layout_my_flower -> {
                    StatUtils.onEvent(activity, "EVENT_MY_FLOWER_CLICK")
                    val url = TextFormatUtils.appendPrefixParams("https://h5.dance.example/spa/flowercenter/?is_close=1&is_share=0", PageTracker.buildPageName("P044"))
                    IntentUtils.toWebView(activity, url, null)
                }

                R.id.layout_live_course -> {
                    if (!permission?.my_live_course_h5.isNullOrEmpty()) {
                        IntentUtils.toWebView(activity, permission?.my_live_course_h5, null)
                    }
                }

                // redUrl, the title and isShare come from loadRedPacket; isShare is passed as its
                // string form, so an unset field gives "0".
                R.id.layout_red -> { //红包活动
                    val redShareUrl = TextFormatUtils.appendPrefixParams(redUrl, PageTracker.buildPageName("P045"))
                    AppLogger.debug(redShareUrl)
                    IntentUtils.openWebViewShare(hostActivity, getRedTitle(), redShareUrl, null, isShare.toString(), "", "")
                }
                R.id.tv_no_login -> {
                    IntentUtils.showLogin(hostActivity)
                }
            }
        }
    }
    /**
     * Tag for the log lines written by the draft scan and refreshAvatar.
     */
    val logTag: String = MineFragmentNew::class.java.simpleName

    /**
     * Assigned in initViews, so reading it before onViewCreated throws the lateinit exception.
     */
    lateinit var newMessageView: TextView
    lateinit var newFlowerView: TextView

    /**
     * Last team returned by loadTeam, or null; applyTeam reads it right after storing it to choose
     * between the detail and registration screens.
     */
    private var team: TeamInfo? = null
    fun setTeam(team: TeamInfo?) {
        this.team = team
    }

    /**
     * Red-packet fields filled by loadRedPacket and read when layout_red is tapped; before the
     * response they hold their initial values.
     */
    private var redColor: String? = null
    private var redTitle = ""
    private var redUrl = ""
    var isShare: Int? = 0
    private var redPic = ""
    /**
     * Permission model set by loadPermission, first from the cached copy and then from the fresh
     * load. Read by the income and live-course click branches.
     */
    private var permission: PermissionModel? = null
    /**
     * One shared model mutated by showBallAt on every rotation, so a tap on the floating image
     * acts on whichever ad was shown last.
     */
    private val activityInfo = ItemTypeInfoModel()
    /**
     * Passed to the settings screen when layout_my_set is tapped; only this class can assign them.
     */
    var shareTitle = ""
        private set
    var shareUrl = ""
        private set

    fun getTeam(): TeamInfo? {
        return team
    }

    companion object FACTORY {
        fun newInstance(): MineFragmentNew {
            return MineFragmentNew()
        }
    }

    fun getActivityInfo(): ItemTypeInfoModel {
        return activityInfo
    }

    /**
     * 红包相关
     */

    fun setRedTitle(title: String) {
        this.redTitle = title
    }

    fun getRedTitle(): String {
        return this.redTitle
    }

    fun setRedPic(pic: String) {
        this.redPic = pic
    }

    fun setRedUrl(url: String) {
        this.redUrl = url
    }

    fun getRedUrl(): String {
        return this.redUrl
    }

    fun setRedColor(redColor: String) {
        this.redColor = redColor
    }

    fun getRedColor(): String? {
        return redColor
    }

    /**
     * Shop entry URL read from AppPrefs in initShopTip; an empty value hides the order row.
     */
    private var orderUrl = ""

    fun getOrderUrl(): String {
        return orderUrl
    }

    /**
     * The inflated view is kept in rootView because initViews looks up the message and flower
     * labels through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_mine_new_x, container, false)
        return rootView
    }

    /**
     * initViews must run first: it registers the EventBus and sets abEnabled, which the later
     * loads rely on. refreshUserInfo then starts the network loads, refreshDrafts counts drafts on
     * a background thread, and subscribeRefresh listens for RxBus refresh events.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        refreshUserInfo()
        refreshDrafts()
        subscribeRefresh()
    }

    /**
     * Clearing reportedUrls first makes the floating-image view report fire again for each URL
     * once in this new visible period.
     */
    override fun onUserVisible() {
        super.onUserVisible()
        reportedUrls.clear()
        ServiceGridReporter.getInstance().reportGrid(gv_service_list)
        refreshServiceTitle()
    }

    /**
     * Stops the floating-image rotation while the page is hidden; loadTabBall starts a new one
     * when the page becomes current again.
     */
    override fun onUserInvisible() {
        super.onUserInvisible()
        disposeBall()
    }

    /**
     * Each resume refreshes the local counters and the ad image. The personal counts are requested
     * only for a signed-in account, and both network loaders also check that this page is the
     * current pager item.
     */
    override fun onResume() {
        super.onResume()
        loadCounts()
        loadTabBall()
        if (AccountUtils.isLoggedIn()) {
            loadMineNums()
        }

        ServiceGridReporter.getInstance().reportGrid(gv_service_list)
        refreshServiceTitle()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Wires every row to the shared listener and sets default visibilities. The EventBus
     * registration here is undone in onDestroyView, so the two must stay paired.
     */
    private fun initViews() {
        EventBus.getDefault().register(this)
        newMessageView = rootView!!.findViewById(R.id.tv_new_message)
        newFlowerView = rootView!!.findViewById(R.id.tv_new_flower)
        // With an immersive status bar the spacer view is sized to the status-bar height, so the
        // header is not drawn under it.
        if (AppUtils2.isImmersiveStatusBar()) {
            v_status_bar.visibility = View.VISIBLE
            v_status_bar.layoutParams.height = ScreenUtils.getStatusBarHeight(hostActivity)
            v_status_bar.requestLayout()
        }
        // The shop tip runs here and again from refreshUserInfo and lazyLoad, so the order row and
        // dot follow the latest stored preferences.
        initShopTip()
        layout_my_down.visibility = View.VISIBLE
        layout_my_collect.visibility = View.VISIBLE
        layout_square.visibility = View.VISIBLE
        divider_square.visibility = View.VISIBLE
        layout_square.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IntentUtils.openSquare(hostActivity)
            }
        })
        // Rows listed here go through clickListener; layout_square has its own listener above, and
        // is hidden again a few lines below.
        layout_header.setOnClickListener(clickListener)
        layout_num_video.setOnClickListener(clickListener)
        layout_num_follow.setOnClickListener(clickListener)
        layout_num_follower.setOnClickListener(clickListener)
        layout_profile.setOnClickListener(clickListener)
        layout_my_mesage.setOnClickListener(clickListener)
        layout_my_down.setOnClickListener(clickListener)
        layout_Drafts.setOnClickListener(clickListener)
        layout_Watch_History.setOnClickListener(clickListener)
        layout_my_set.setOnClickListener(clickListener)
        tv_no_login.setOnClickListener(clickListener)
        layout_my_collect.setOnClickListener(clickListener)
        layout_my_team.setOnClickListener(clickListener)
        iv_mine_expert.setOnClickListener(clickListener)
        tv_go.setOnClickListener(clickListener)
        layout_my_order.setOnClickListener(clickListener)
        layout_red.setOnClickListener(clickListener)
        layout_my_income.setOnClickListener(clickListener)
        layout_live_course.setOnClickListener(clickListener)
        layout_my_flower.setOnClickListener(clickListener)
        layout_download.setOnClickListener(clickListener)
        layout_collect.setOnClickListener(clickListener)
        layout_lately.setOnClickListener(clickListener)
        layout_draft.setOnClickListener(clickListener)
        layout_my_flower.visibility = View.GONE
        layout_square.visibility = View.GONE
        layout_draft.visibility = View.GONE //草稿箱
        ll_capture_bubble.visibility = View.GONE
        // When the A/B switch is on, the quick-entry row (download, collect, lately, draft with
        // their separators) replaces ll_header_sub; otherwise the reverse. These lines override
        // the draft default set just above.
        abEnabled = ABParamManager.isMypageDownModule()
        if (abEnabled) {
            layout_download.visibility = View.VISIBLE
            layout_collect.visibility = View.VISIBLE
            layout_lately.visibility = View.VISIBLE
            layout_draft.visibility = View.VISIBLE
            v_line_draft.visibility = View.VISIBLE
            v_line_download.visibility = View.VISIBLE
            v_line_collect.visibility = View.VISIBLE
            ll_header_sub.visibility = View.GONE
        } else {
            ll_header_sub.visibility = View.VISIBLE
            layout_download.visibility = View.GONE
            layout_collect.visibility = View.GONE
            layout_lately.visibility = View.GONE
            layout_draft.visibility = View.GONE
            v_line_draft.visibility = View.GONE
            v_line_download.visibility = View.GONE
            v_line_collect.visibility = View.GONE
        }
    }

    /**
     * Reads the shop entry from preferences and updates the order row, its tip text and the red
     * dot. It only hides views; nothing here makes them visible again.
     */
    private fun initShopTip() {
        orderUrl = AppPrefs.getIconShopEntrance(hostActivity)
        if (TextUtils.isEmpty(orderUrl)) {
            divider_team.visibility = View.GONE
            layout_my_order.visibility = View.GONE
        }

        // A stored tip text replaces the label's text; an empty one hides the label.
        val shop_title = AppPrefs.getIconShopEntranceTip(hostActivity)
        if (!TextUtils.isEmpty(shop_title)) {
            tv_shop_tip_new.text = shop_title
        } else {
            tv_shop_tip_new.visibility = View.GONE
        }
        // The dot stays hidden unless BadgeManager reports that an update is due; tapping the shop
        // entry records today, as noted in the click handler.
        if (!BadgeManager.with(hostActivity).needsUpdate()) {
            v_shop_point.visibility = View.GONE
        }
    }

    /**
     * 加载视频、关注、粉丝等数量；位于 MainActivity 时只在当前页为第 4 页时加载
     */
    fun loadMineNums() {
        // Inside MainActivity the request is skipped unless the pager's current item is 3; when
        // the pager is null the check is bypassed.
        if (hostActivity is MainActivity) {
            if ((hostActivity as MainActivity).main_viewPager != null && (hostActivity as MainActivity).main_viewPager.getCurrentItem() != 3) {
                return
            }
        }
        if (numLoading) return
        numLoading = true
        // The throttle is released by a delayed post on tv_num_video, independent of how long the
        // request takes.
        tv_num_video.postDelayed(Runnable {
            numLoading = false
        }, 300)
        // onFailure is empty, so on failure the counters keep whatever they showed before.
        ApiRequestHelper.getInstance().requestWithCallback(hostActivity as BaseActivity, ApiRequestHelper.getBasicService2().getMineNums("1"),
                object : SimpleResponseCallback<MineNum>() {
                    override fun onSuccess(data: MineNum?, info: ResponseCallback.ResponseInfo?) {

                        // formatCount receives the raw string fields, which may be null when the
                        // response or a field is missing.
                        tv_num_video.text = TextFormatUtils.formatCount(data?.video_num)
                        tv_num_follow.text = TextFormatUtils.formatCount(data?.follow_num)
                        tv_num_follower.text = TextFormatUtils.formatCount(data?.fans_num)

                        // The returned head_url is written into the stored account before
                        // loadAvatar runs, because loadAvatar reads the frame URL from that
                        // account.
                        val account = AccountUtils.getAccount()
                        account?.head_url = data?.head_url
                        AccountUtils.saveAccount(account)
                        loadAvatar()

                        // Level 0, which includes a missing or unparsable value, shows the fixed
                        // level-0 drawable; any other level is drawn by LevelIconBinder.
                        val level = TextFormatUtils.parseIntSafe(data?.daren_level)
                        if (level == 0) {
                            iv_mine_expert.setImageResource(R.drawable.icon_level_0)
                        } else {
                            LevelIconBinder.setLevelIcon(level, iv_mine_expert)
                        }
                        favCount = TextFormatUtils.parseIntSafe(data?.fav_num)
                        tv_new_collect.text = TextFormatUtils.formatCount(data?.fav_num)
                        applyMineNum(data)

                    }

                    override fun onFailure(t: String?, errno: Int) {}
                })
    }

    /**
     * Every RefreshMineEvent posted on RxBus reloads the counts, subject to the page and 300 ms
     * checks in loadMineNums; the subscription ends with the fragment lifecycle.
     */
    private fun subscribeRefresh() {
        RxBus.getDefault().observe(RefreshMineEvent::class.java).`as`(AutoDisposeUtils.bindLifecycle(this)).subscribe {
            loadMineNums()
        }
    }

    /**
     * Shows the profile-completion prompt only when is_show_flowers is exactly "1", logging
     * EVENT_MY_SHOW each time it is shown; a null response hides it. The prompt text is set on
     * every call, whatever the visibility.
     */
    fun applyMineNum(data: MineNum?) {
        if ("1" == data?.is_show_flowers) {
            StatUtils.onEvent(hostActivity, "EVENT_MY_SHOW")
            rl_perfect_container.visibility = View.VISIBLE
        } else {
            rl_perfect_container.visibility = View.GONE
        }

        tv_my_perfect.text = (Html.fromHtml("<font color='#333333'>完善资料领</font><font color='#f00f00'>100</font><font color='#333333'>朵鲜花</font>"))
    }

    /**
     * 查询红包信息
     */
    private fun loadRedPacket() {
        // Fetches the raw banner response and parses it by hand, because only the optional
        // "hongbao" object inside "datas" is used.
        ApiRequestHelper.getInstance().requestRaw(hostActivity as BaseActivity, ApiRequestHelper.getBasicService2().getMySpaceBanner(), object : SimpleResponseCallback<okhttp3.ResponseBody>() {
            override fun onSuccess(data: okhttp3.ResponseBody?, info: ResponseCallback.ResponseInfo?) {
                // A null body ends the handler with no change to the red-packet fields or views.
                val resultString = data?.string() ?: return
                JSONObject(resultString).optString("code")
                val datas = JSONObject(resultString).optString("datas")

                // When "datas" is missing or is not a JSON object, the handler returns and keeps
                // the previous red-packet values.
                val datasJson = try {
                    JSONObject(datas)
                } catch (e: Exception) {
                    return
                }
                if (datasJson.has("hongbao")) {

                    // optString and optInt turn missing keys into empty strings and 0, so every
                    // field is overwritten, even with defaults, once the object is present.
                    val bannerInfoJson = datasJson.optJSONObject("hongbao")
                    if (bannerInfoJson != null) {
                        setRedTitle(bannerInfoJson.optString("icon_title"))
                        setRedPic(bannerInfoJson.optString("icon_pic"))
                        isShare = bannerInfoJson.optInt("is_share")
                        setRedColor(bannerInfoJson.optString("icon_color"))
                        setRedUrl(bannerInfoJson.optString("url"))
                        isShare = bannerInfoJson.optInt("is_share")
                        // An empty or malformed color is ignored, leaving the label's current text
                        // color.
                        if (!TextUtils.isEmpty(redColor)) {
                            try {
                                tvRed.setTextColor(Color.parseColor(redColor))
                            } catch (e: Exception) {
                            }
                        }

                        tvRed.setText(getRedTitle())

                        if (!TextUtils.isEmpty(getRedUrl())) {
                            layout_red.visibility = View.GONE
                            line_red.visibility = View.GONE
                        } else {
                            layout_red.visibility = View.GONE
                            line_red.visibility = View.GONE
                        }
                    } else {
                        layout_red.visibility = View.GONE
                        line_red.visibility = View.GONE
                    }
                } else {
                    layout_red.visibility = View.GONE
                    line_red.visibility = View.GONE
                }
            }

            override fun onFailure(t: String?, errno: Int) {}
        })
    }

    /**
     * 广告位
     */
    private fun loadTabBall() {
        // The checks run in order: no host, a host other than MainActivity, no pager, or a pager
        // not on item 3 all skip the request, so the ad image is only fetched while this page is
        // current.
        if (hostActivity == null) {
            return
        }
        if (hostActivity !is MainActivity) {
            return
        }
        val activity = hostActivity as MainActivity
        if (activity.main_viewPager == null) {
            return
        }
        if (activity.main_viewPager.getCurrentItem() != 3) {
            return
        }
        if (tabBallLoading) {
            return
        }
        tabBallLoading = true
        // The throttle flag is cleared by an 800 ms timer, not by the response, so a second call
        // inside that window is dropped even if the first request is still running.
        Handler().postDelayed(Runnable {
            tabBallLoading = false
        }, 800)
        ApiRequestHelper.getInstance().requestWithCallback(hostActivity as BaseActivity, ApiRequestHelper.getBasicService2().getTabBall(),
                object : SimpleResponseCallback<RecommendBall>() {
                    override fun onSuccess(data: RecommendBall?, info: ResponseCallback.ResponseInfo?) {
                        AppLogger.debug("initTabBall:")
                        showMyspaceBall(data)
                    }

                    override fun onFailure(t: String?, errno: Int) {
                        iv_myactivity.visibility = View.GONE
                    }
                })
    }

    /**
     * Rotation timer for the floating image; kept so disposeBall can stop it before a new rotation
     * starts or when the page is hidden.
     */
    private var ballDisposable: Disposable? = null

    /**
     * Shows the ads from myspace_activity: a null model or an empty list hides the image. One ad
     * is shown once with no timer; several ads rotate on a timer.
     */
    private fun showMyspaceBall(c: RecommendBall?) {
        if (c == null) {
            iv_myactivity.visibility = View.GONE
            return
        }
        if (c.myspace_activity.isEmpty()) {
            iv_myactivity.visibility = View.GONE
            return
        }

        // Any earlier rotation is stopped first, so only one timer ever drives iv_myactivity.
        disposeBall()
        val size = c.myspace_activity.size
        AppLogger.debug("size:$size")
        if (size == 1) {
            showBallAt(c, 0)
            return
        }
        // The model's time is raised to at least 5 seconds before it becomes the period, e.g. time
        // 2 gives a 5000 ms interval; the first tick fires at once because the initial delay is 0.
        if (c.time < 5) {
            c.time = 5
        }
        // 每隔 time 秒（至少 5 秒）轮换一次图片
        ballDisposable = Observable.interval(0, (c.time * 1000).toLong(), TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.autoDisposable(this))
                .subscribe {
                    val position = it
                    // The tick count wraps over the list; with 3 ads, ticks 0, 1, 2, 3, 4 show
                    // indices 0, 1, 2, 0, 1.
                    val index = position % size
                    AppLogger.debug("position:$position" + " -- index:" + index)
                    showBallAt(c, index)
                }
    }

    /**
     * Disposes and clears the rotation timer; calling it when none is running does nothing.
     */
    private fun disposeBall() {
        if (ballDisposable != null) {
            AppLogger.debug("disposableObservable")
            ballDisposable?.dispose()
            ballDisposable = null
        }
    }

    /**
     * Shows one ad: it records the view event, copies the ad into activityInfo for the click path,
     * loads the picture and replaces the click listener, so taps always act on the ad shown most
     * recently.
     */
    private fun showBallAt(ball: RecommendBall, index: Long) {
        val recommend: Recommend = ball.myspace_activity.get(index.toInt())
        // E050	个人中心悬浮窗-广告曝光	view
        EventLog.reportPhotoEvent("e_mypage_banner_view", recommend.id, recommend.media_ab_id)
        // activityInfo is tagged with the MINE type and given the ad's url as its id, which
        // getActivityInfo().itemOnclick() uses when the image is tapped.
        activityInfo.type = recommend.type
        activityInfo.activitype = ItemTypeInfoModel.ActivityType.MINE
        activityInfo.id = recommend.url
        activityInfo.name = recommend.title
        activityInfo.activity = hostActivity
        iv_myactivity.visibility = View.VISIBLE
        // A custom target is used so the view can be resized to the picture's own size before the
        // drawable is set; animated GIF drawables are started explicitly so they play.
        ImageLoader.loadUrlFromContext(iv_myactivity.context, recommend.pic).intoTarget(object : com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                if (resource != null) {
                    scaleActivityImage(resource)
                    iv_myactivity.setImageDrawable(resource)

                    (resource as? GifDrawable)?.start()
                }
            }
        })
        // The listener is reassigned on every rotation, so the click event and TdLogTracker click
        // report the ad currently displayed.
        iv_myactivity.setOnClickListener {
            // E050	个人中心悬浮窗-广告点击	click
            EventLog.reportPhotoEvent("e_mypage_banner_click", recommend.id, recommend.media_ab_id)
            getActivityInfo().itemOnclick()
            TdLogTracker.reportClick(recommend.url)
        }
        // The banner-view EventLog fires on every rotation. TdLogTracker.reportView fires only the
        // first time a URL is seen per visit.
        if (!reportedUrls.containsKey(recommend.url)) {
            // 添加曝光上报
            TdLogTracker.reportView(recommend.url)
            reportedUrls[recommend.url] = true
        }
    }

    /**
     * Sizes iv_myactivity from the picture's intrinsic size scaled by densityDpi / 320. For
     * example, at 480 dpi a 200×100 image becomes 300×150 px. Drawables without a positive
     * intrinsic size leave the layout unchanged.
     */
    private fun scaleActivityImage(resource: Drawable) {
        val w = resource.intrinsicWidth
        val h = resource.intrinsicHeight
        if (w > 0 && h > 0) {
            AppLogger.info(" resource.width " + w + " resource.height " + h)
            val density = screenDensity / 320f
            val layoutParams = iv_myactivity.layoutParams
            (layoutParams as RelativeLayout.LayoutParams).width = (w * density).toInt()
            layoutParams.height = (h * density).toInt()
            AppLogger.info("layoutParams.width： ${layoutParams.width} layoutParams.height： ${layoutParams.height}")
            iv_myactivity.layoutParams = layoutParams
        }
    }

    /**
     * Read through activity!!, so it may only be used while the fragment is attached.
     */
    private val screenDensity: Int
        get() = activity!!.applicationContext.resources.displayMetrics.densityDpi

    /**
     * Asks the server for the user's team and then navigates: a team with a non-empty id other
     * than "0" opens its detail page, and anything else opens team registration. A failure shows
     * the server's message as a toast.
     */
    fun loadTeam() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getMyTeam(), object : SimpleResponseCallback<TeamInfo>() {
            override fun onSuccess(data: TeamInfo?, info: ResponseCallback.ResponseInfo?) {
                applyTeam(data)
            }

            // The result is stored through setTeam before the host check, so getTeam reflects the
            // latest response even when no screen is opened.
            private fun applyTeam(data: TeamInfo?) {
                setTeam(data)
                if (hostActivity == null) {
                    return
                }
                if (team != null) {
                    if (!TextUtils.isEmpty(team?.teamid) && !TextUtils.equals("0", team?.teamid)) {
                        IntentUtils.openTeamDetail(hostActivity, team?.teamid)
                        return
                    }
                }
                IntentUtils.openTeamRegister(hostActivity)
            }

            override fun onFailure(t: String?, errno: Int) {
                ToastUtil.getInstance().showToast5(t)
            }
        })
    }

    /**
     * Uses the service-section title stored in AppPrefs; an empty value keeps the title already on
     * screen.
     */
    fun refreshServiceTitle() {
        val title = AppPrefs.getStringByKey(GlobalApplication.getAppContext(), "KEY_EXTRA_SERVICE_TITLE")
        if (!TextUtils.isEmpty(title)) {
            tv_service_title?.text = title
        }
    }

    /**
     * 更多服务 拉取服务数组
     */
    private fun loadExtraServices() {
        // With no network only a toast is shown; the request below is issued either way.
        if (!NetWorkHelper.isNetworkAvailable(hostActivity.applicationContext)) {
            ToastUtil.getInstance().showToast5("请检查网络")
        }
        // The response is handled by AdExtraServiceCallback, which is given this fragment.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getExtraServiceList(), AdExtraServiceCallback(this))
    }

    /**
     * Loads the frame image at head_url of the stored account, with the API host added by
     * addApiHost; a missing account or URL hides avatar_border.
     */
    fun loadAvatar() {
        var avatar = ""
        if (AccountUtils.getAccount() != null && AccountUtils.getAccount().head_url != null) {
            try {
                avatar = AccountUtils.getAccount().head_url
            } catch (e: Exception) {
            }
        }
        if (!TextUtils.isEmpty(avatar)) {
            avatar_border.visibility = View.VISIBLE
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(avatar)).into(avatar_border)
        } else {
            avatar_border.visibility = View.GONE
        }
    }

    /**
     * Redraws the header for the current login state and then reloads the shared page data. It
     * runs from onViewCreated, from onActivityResult and from outside callers.
     */
    fun refreshUserInfo() {
        if (AccountUtils.isLoggedIn()) {
            if (AccountUtils.getAccount() != null) {
                tv_user_name.setText(AccountUtils.getUserName())
                // The circular avatar is decoded at 60 dp square, and the frame overlay is loaded
                // separately by loadAvatar.
                GlideUtils.loadCircle(TextFormatUtils.addApiHost(AccountUtils.getAvatar()), avatar, DensityUtil.dip2px(hostActivity, 60f), DensityUtil.dip2px(hostActivity, 60f))
            }
            loadAvatar()
            rl_user_name.visibility = View.VISIBLE
            layout_data.visibility = View.VISIBLE
            tv_no_login.visibility = View.GONE
            loadMineNums()
        } else {
            // The signed-out reset empties the counters. The follow and follower click handlers
            // treat those empty labels as "none", so they stay blank until the next successful
            // loadMineNums.
            rl_user_name.visibility = View.GONE
            layout_data.visibility = View.GONE
            tv_new_message.visibility = View.GONE
            tv_no_login.visibility = View.VISIBLE
            avatar.setImageResource(R.drawable.default_round_head)
            avatar_border.visibility = View.GONE
            tv_num_video.setText("")
            tv_num_follow.setText("")
            tv_num_follower.setText("")
            divider.visibility = View.VISIBLE
            tv_new_collect.setText("-")

            iv_mine_expert.setImageResource(R.drawable.icon_level_0)

            tv_new_flower.text = "去领花"
        }
        // These loads run for both login states; setting loaded to false lets lazyLoad run its
        // first-load block on later calls.
        loadRedPacket()
        loadTabBall()
        loaded = false
        initShopTip()
        loadPermission()
        loadExtraServices() // 工具
    }

    /**
     * 我的收藏，我的下载，缓存视频数量统计
     */
    fun loadCounts() {
        // The download counter has three sources. Without the restructure flag, the count is
        // rebuilt from the download manager and the transfer store on an io thread. With the A/B
        // row it comes from the horizontal list. Otherwise it is the size of the downloader's
        // tasks for the states passed to loadTasks.
        if (!ABParamManager.isDownloadPageRestructure()) {
            io.reactivex.Single.fromCallable(Callable {
                clearLists()
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .`as`(AutoDisposeUtils.bindLifecycle(this))
                    .subscribe { _ ->
                        val downloadNum = allDownloads?.size?.plus(finishedCollects?.size!!)
                        // The callback can run after the view is destroyed, so the synthetic view
                        // is checked for null before use.
                        if (tv_new_down != null) {
                            tv_new_down.text = TextFormatUtils.formatCount(downloadNum.toString())
                        }
                    }
        } else if (abEnabled) {
            // A false result, meaning the download strip is already shown, returns early and also
            // skips the watch-history count below.
            if (!loadDownloadListFlag()) {
                return
            }
        } else {
            // This subscription is not tied to the lifecycle, unlike the two Single chains in this
            // method.
            AppComponents.downloader.loadTasks(*intArrayOf(1, 0))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe { list ->
                        val size = list.size
                        if (tv_new_down != null) {
                            tv_new_down.text = TextFormatUtils.formatCount(size.toString())
                        }
                    }
        }
        // Recent videos are loaded on an io thread; the count is read afterwards from
        // AppPrefs.recentVideos, and a null list shows "0".
        io.reactivex.Single.fromCallable(Callable {
            AppPrefs.loadRecentVideos(hostActivity)
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.bindLifecycle(this))
                .subscribe { _ ->
                    if (AppPrefs.recentVideos != null) {
                        // The count is the size of AppPrefs.recentVideos, formatted by
                        // formatCount.
                        val size = AppPrefs.recentVideos.size
                        tv_new_history.text = TextFormatUtils.formatCount(size.toString())
                    } else {
                        tv_new_history.text = "0"
                    }
                }
    }

    /**
     * Synchronized because overlapping loadCounts calls run on io threads and mutate the same
     * lists. Clearing must happen before loading, since the loaders append to allDownloads and
     * finishedCollects; skipping it would add the same items on every call.
     */
    @Synchronized
    private fun clearLists() {
        downloadedList?.clear()
        allDownloads?.clear()
        audioDownloads?.clear()
        collectList?.clear()
        finishedCollects?.clear()
        // After this sequence allDownloads holds the .mp3 tasks followed by the finished
        // downloads. For example, 4 finished downloads, 1 qualifying mp3 and 2 finished collects
        // show 7 in loadCounts.
        loadCollects()
        loadAudioFiles()
        loadDownloaded()
    }

    /**
     * Prepares the download strip for the A/B layout and returns whether loadCounts should
     * continue. If the strip is already visible it returns false at once. Otherwise it shows the
     * strip when at least one task matches, and (re)subscribes to the view-model's download list.
     */
    private fun loadDownloadListFlag(): Boolean {
        if (rv_download != null && rv_download.visibility == View.VISIBLE) {
            return false
        }
        // Counts the tasks returned for state 0; one or more builds the strip right away, without
        // waiting for the view-model.
        AppComponents.downloader.loadTasks(*intArrayOf(0))
                .map { it.size }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { count ->
                    if (count >= 1) {
                        loadDownloadList()
                    }
                }
        // The previous subscription is disposed first, so repeated calls do not leave several
        // listeners on viewModel.downloads; onDestroyView disposes the last one.
        downloadsDisposable?.dispose()
        downloadsDisposable = viewModel.downloads.observe().subscribe { change ->
            if (viewModel.downloads.isEmpty()) {
                tv_watch_more?.visibility = View.GONE
            } else {
                tv_watch_more?.visibility = View.VISIBLE
            }
            // The strip is also built when the list fills in later while it is still hidden.
            if (!viewModel.downloads.isEmpty() && rv_download.visibility == View.GONE) {
                loadDownloadList()
            }
            // After a full reset, and only while the page is visible and resumed, exposure is
            // reported after 100 ms so the new rows are laid out before visibility is measured.
            if (change.type == ObservableList.ChangeType.RESET && userVisibleHint && isResumed) {
                rv_download.postDelayed(Runnable {
                    exposureHelper?.reportVisible()
                }, 100)
            }
        }
        return true
    }

    /**
     * Builds a new adapter and exposure manager on every call. Downloads are requested from the
     * view-model only when the network is connected; otherwise the strip shows what the list
     * already holds.
     */
    private fun loadDownloadList() {
        if (rv_download == null) {
            return
        }
        tv_watch_more.visibility = View.VISIBLE
        rv_download.visibility = View.VISIBLE
        // The adapter observes viewModel.downloads, so later list changes update the rows without
        // rebuilding.
        val delegate = MineDownloadDelegate(viewModel.downloads, "")
        //2. 绑定数据, RecyclerView和RefreshLayout
        val adapter = ReactiveAdapter(delegate, this)
        rv_download.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)
        rv_download.adapter = adapter
        // Item animations are turned off.
        rv_download.itemAnimator = null
        if (AppComponents.network.isConnected()) {
            viewModel.loadDownloads()
        }
        // The exposure manager reports items from viewModel.downloads with page P037 and module
        // M022; getPageCode returns the same page code.
        val helper = ExposureManager()
        exposureHelper = helper
        helper.putParam("c_page", "P037").putParam("c_module", "M022").putParam("f_module", "").putParam("refreshno", "1")
        helper.register(rv_download, object : ExposureAdapter {
            override fun getDataList(): List<ExposureItem> {
                return viewModel.downloads
            }

            override fun refreshHeader(): Int {
                return 0
            }
        })
    }

    /**
     * Reports exposure once, and only after loadDownloadList has created the helper; calls before
     * that return without setting exposureStarted, so a later call can still report.
     */
    private fun startExposure() {
        exposureHelper ?: return
        if (!exposureStarted) {
            exposureHelper?.reportVisible()
            exposureStarted = true
        }
    }

    private var exposureHelper: ExposureManager? = null
    private var downloadsDisposable: Disposable? = null
    private val viewModel: MineDownloadVM by lazyViewModel()
    /**
     * Download lists rebuilt by clearLists on io threads. allDownloads combines finished downloads
     * and qualifying audio tasks; finishedCollects holds collect items with status 400 or 200.
     */
    private var downloadedList: ArrayList<DownloadTask>? = ArrayList()
    private var audioDownloads: ArrayList<DownloadTask>? = ArrayList()
    private var allDownloads: ArrayList<DownloadTask>? = ArrayList()
    //全部收藏的列表
    private var collectList: ArrayList<DownloadItem>? = ArrayList()
    private var finishedCollects: ArrayList<DownloadItem>? = ArrayList()
    /**
     * Thread running the current draft scan, kept so refreshDrafts can interrupt it before
     * starting another.
     */
    private var draftThread: Thread? = null
    /**
     * Fixed cutoff instant; drafts whose file was last modified at or before it are not counted as
     * publishable.
     */
    private val cutoffTime = TimeUtils.parseDateTimeMillis("2019-11-11 12:00:00")

    /**
     * 收藏
     */
    private fun loadCollects() {
        // collectList is replaced by the store's list on each call, while matches are appended to
        // finishedCollects, which clearLists has just emptied.
        collectList = TransferInfoStore.getInstance().getDownloadInfoList() as ArrayList<DownloadItem>?
        if (collectList != null) {
            if (!collectList!!.isEmpty()) {
                for (item in collectList!!) {
                    // Only items whose status is 400 or 200 are counted.
                    if (item.status == 400 || item.status == 200) {
                        finishedCollects?.add(item)
                    }
                }
            }
        }
    }

    /**
     * 下载完成
     */
    private fun loadDownloaded() {
        // A null list leaves allDownloads with only the audio tasks added earlier in clearLists.
        downloadedList = DownloadManager.getInstance().getDownloadedList()
        val downloaded = downloadedList ?: return
        allDownloads?.addAll(downloaded)
    }

    /**
     * 在线音乐
     */
    private fun loadAudioFiles() {
        audioDownloads = DownloadManager.getInstance().getAllTasks() as ArrayList<DownloadTask>?
        for (task in audioDownloads!!) {
            // Keeps tasks whose file name ends in .mp3 and whose save path contains neither
            // "/videoheader" nor "/tinyvideo".
            if (!task.savePath.contains("/videoheader") && !task.savePath.contains("/tinyvideo") && task.fileName.endsWith(".mp3")) {
                allDownloads?.add(task)
            }
        }
    }

    /**
     * Any EventRefreshDraftNum posted on EventBus reruns the draft scan on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDraftNum(num: EventRefreshDraftNum) {
        refreshDrafts()
    }

    /**
     * 刷新草稿数量
     */
    fun refreshDrafts() {
        // Without write-storage permission the scan is skipped and the draft labels keep their
        // current state.
        if (ActivityCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // A previous scan thread that is still alive is interrupted before the new one starts.
        if (draftThread != null && draftThread!!.isAlive) {
            draftThread?.interrupt()
        }
        // The scan runs on a plain thread. It counts .mp4 drafts in the drafts and saved-drafts
        // folders, plus publishable drafts for the red dot. The UI is then updated through
        // runOnUiThread.
        draftThread = Thread(Runnable {
            var draftPointNum = 0
            val f = File(FileUtils2.getDraftsDir())
            val saveF = File(FileUtils2.getSavedDraftsDir())
            val files = f.listFiles()
            val filterFiles = files?.filter {
                return@filter it.name.endsWith(".mp4")
            }?.filter {
                // A "smallvideo" file is dropped when a matching "filter_smallvideo" file exists
                // next to it, so a clip and its filtered version count once.
                !(it.name.startsWith("smallvideo") && File(it.absolutePath.replace("smallvideo", "filter_smallvideo")).exists())
            }
            val drafts = filterFiles?.size//草稿列表数量
            // A null listFiles result, such as a missing folder, gives a null count.
            val savedFiles = saveF.listFiles()
            val savedDrafts = savedFiles?.filter {
                return@filter it.name.endsWith(".mp4")
            }?.size//设置-存本地草稿数量
            // This list uses the same two filters as filterFiles above.
            val draftItems = files?.filter {
                return@filter it.name.endsWith(".mp4")
            }?.filter {
                !(it.name.startsWith("smallvideo") && File(it.absolutePath.replace("smallvideo", "filter_smallvideo")).exists())
            }
            draftItems?.forEach {
                if (isSmallVideoPath(it.absolutePath)) {
                    // The draft's settings file is the hidden ".<name>.txt" beside it, with
                    // "filter_smallvideo" mapped back to "smallvideo". For example,
                    // filter_smallvideo_7.mp4 reads ".smallvideo_7.txt" in the drafts folder.
                    val propPath = FileUtils2.getDraftsDir() + "." + getFileName(it.absolutePath).replace("filter_smallvideo", "smallvideo") + ".txt"
                    if (FileUtils2.exists(propPath)) {
                        var result = ""
                        try {
                            result = FileUtils2.readFile(File(propPath))
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                        }
                        // A failed read leaves result empty, and whatever fromJson returns for
                        // that is checked by isDraftPublishable.
                        val config = DraftsVideoConfig.fromJson(result)

                        if (isDraftPublishable(it, config)) {
                            draftPointNum++
                        }
                    }
                }
            }

            savedFiles?.filter {
                return@filter it.name.endsWith(".mp4")
            }?.forEach {
                // Saved drafts use "<name>.txt" in the saved folder, without the leading dot used
                // in the drafts folder.
                val propPath = FileUtils2.getSavedDraftsDir() + getFileName(it.absolutePath) + ".txt"
                if (FileUtils2.exists(propPath)) {
                    var result = ""
                    try {
                        result = FileUtils2.readFile(File(propPath))
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }
                    val config = DraftsVideoConfig.fromJson(result)

                    if (isDraftPublishable(it, config)) {
                        draftPointNum++
                    }
                }
            }
            // The total is set only when both folder counts exist; otherwise it stays 0. For
            // example, 3 drafts and 2 saved drafts show 5.
            var draftNum = 0
            if (savedDrafts != null) {
                val total = drafts?.plus(savedDrafts)
                if (total != null) {
                    draftNum = total
                }
            }
            AppLogger.debugWithTag(logTag, "draftNum = $draftNum" + " -- draftPointNum = " + draftPointNum)
            // The host is checked before posting and again on the UI thread, because the activity
            // or the views may be gone by the time the scan finishes.
            if (ActivityUtils.isAlive(hostActivity)) {
                hostActivity.runOnUiThread(Runnable {
                    if ((ActivityUtils.isAlive(hostActivity) && tv_new_draft_pot != null) && tv_new_draft != null) {
                        if (draftPointNum > 0) {
                            // The dot shows at most 99; for example, 120 publishable drafts
                            // display as "99".
                            if (draftPointNum > 99) {
                                draftPointNum = 99
                            }
                            // The dot number appears only when the stored draft red-point setting
                            // is "1"; the total label is shown either way.
                            if ("1" == AppPrefs.getDraftRedPoint(hostActivity)) {
                                tv_new_draft_pot.visibility = View.VISIBLE
                                tv_new_draft_pot.text = draftPointNum.toString()
                            } else {
                                tv_new_draft_pot.visibility = View.GONE
                            }
                        } else {
                            tv_new_draft_pot.visibility = View.GONE
                        }
                        tv_new_draft.text = draftNum.toString()
                        tv_new_draft.visibility = View.VISIBLE
                    }
                })
            }
        })
        draftThread?.start()
    }

    /**
     * True for any non-empty path containing "smallvideo", which also covers every
     * "filter_smallvideo" path.
     */
    private fun isSmallVideoPath(path: String): Boolean {
        return !TextUtils.isEmpty(path) && (path.contains("smallvideo") || path.contains("filter_smallvideo"))
    }

    /**
     * Returns the text between the last '/' and the last '.'; for example, "/d/smallvideo_3.mp4"
     * gives "smallvideo_3".
     */
    fun getFileName(filePath: String): String {
        val start = filePath.lastIndexOf('/')
        val end = filePath.lastIndexOf('.')
        return filePath.substring(start + 1, end)
    }

    /**
     * 判断草稿是否可发布
     */
    private fun isDraftPublishable(file: File?, config: DraftsVideoConfig?): Boolean {
        // A draft counts as publishable only with a parsed config that is neither publish-clicked
        // nor published, and a file modified after cutoffTime; a null file counts as time 0.
        return config != null && !config.isPublishClicked && !config.isPublished &&
                (file?.lastModified() ?: 0L) > cutoffTime
    }

    /**
     * Runs when the tab is shown. Once refreshUserInfo has cleared loaded, the red packet, ad
     * image and personal counts reload on each call while the fragment is added; the local counts,
     * shop tip, permission and exposure follow whenever a host exists.
     */
    override fun lazyLoad() {
        TabStat.onTabShow("我的", "0")
        if (isAdded && !loaded) {
            loadRedPacket()
            loadTabBall()
            if (AccountUtils.isLoggedIn()) {
                loadMineNums()
            }
        }
        if (hostActivity == null) {
            return
        }
        loadCounts()
        initShopTip()
        loadPermission()
        startExposure()
    }

    /**
     * Only request code 212 that returns data triggers a full header refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 212 && data != null) {
            refreshUserInfo()
        }
    }

    /**
     * Starts true so the first-load block in lazyLoad waits for refreshUserInfo, which sets it to
     * false.
     */
    private var loaded: Boolean = true// 是否第一次加载

    /**
     * Applies the cached permission model at once, then loads a fresh one whose callback applies
     * it again. Only the cached path copies live_param into LiveConfig.pushParam, and a null fresh
     * model changes nothing.
     */
    private fun loadPermission() {
        PermissionLoader.getPermission3()?.let {
            permission = it
            // is_show_my_income equal to 1 shows the income row and its divider; any other value
            // hides them.
            if (it.is_show_my_income == 1) {
                showIncome()
                it.live_param?.let { liveParam ->
                    LiveConfig.pushParam = liveParam
                }
            } else {
                hideIncome()
            }
            applyLiveCourse(it)
        }

        PermissionLoader().apply {
            setCallback(object : PermissionLoader.PermissionCallback {
                override fun onCallBack(model: PermissionModel?) {
                    if (model != null) {
                        permission = model
                        if (model.is_show_my_income == 1) {
                            showIncome()
                        } else {
                            hideIncome()
                        }
                        applyLiveCourse(model)
                    }

                }
            })
            load(activity)
        }
    }

    /**
     * 隐藏直播收益
     */
    private fun hideIncome() {
        layout_my_income.visibility = View.GONE
        divider_income.visibility = View.GONE
    }

    /**
     * 展示直播收益
     */
    private fun showIncome() {
        layout_my_income.visibility = View.VISIBLE
        divider_income.visibility = View.VISIBLE
    }

    /**
     * Non-empty tips fill the course-tips label and show its container; null or empty hides the
     * container.
     */
    fun setLiveTips(tips: String?) {
        if (!tips.isNullOrEmpty()) {
            tv_course_tips.text = tips
            ll_live_course_tips.visibility = View.VISIBLE
        } else {

            ll_live_course_tips.visibility = View.GONE
        }
    }


    /**
     * 直播课程
     */
    private fun applyLiveCourse(permission: PermissionModel?) {
        if (!permission?.my_live_course_h5.isNullOrEmpty()) {
            layout_live_course.visibility = View.GONE
            divider_live_course.visibility = View.GONE
        } else {
            layout_live_course.visibility = View.GONE
            divider_live_course.visibility = View.GONE
        }
    }

    override fun getPageCode(): String? = "P037"

    /**
     * Set in onCreateView and read by initViews for the label lookups.
     */
    private var rootView: View? = null // 缓存 rootview

    /**
     * The image is cleared and the download subscription disposed before the view goes away, so
     * neither keeps referring to destroyed views. EventBus is unregistered to balance initViews.
     */
    override fun onDestroyView() {
        clearImage()
        downloadsDisposable?.dispose()
        downloadsDisposable = null

        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    fun clearImage() {
        iv_myactivity.setImageDrawable(null)
    }

    /**
     * Stores the new frame URL in the saved account, so later loadAvatar calls show the same
     * frame, then loads it or hides the frame when the URL is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshAvatar(refresh: EventProfileRefresh) {
        AppLogger.infoWithTag(logTag, "刷新头像框")
        val account = AccountUtils.getAccount()!!
        account.head_url = refresh.headUrl
        AccountUtils.saveAccount(account)
        if (!TextUtils.isEmpty(refresh.headUrl)) {
            avatar_border.visibility = View.VISIBLE
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(refresh.headUrl)).into(avatar_border)
        } else {
            avatar_border.visibility = View.GONE
        }
    }

    /**
     * 跳转到我的首页的收藏界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventGoCollect(collect: EventToMyCollect) {
        // Posted from elsewhere in the app to open favourites; signed-out users get the login
        // screen instead.
        if (AccountUtils.isLoggedIn()) {
            IntentUtils.openMyCollect(hostActivity, "")
        } else {
            IntentUtils.showLogin(hostActivity)
        }
    }
}
