/*
 * Drives the settings screen. A static launcher packs optional web links and an upgrade flag into
 * an intent. onCreate builds the title bar, wires each row's click handler in initView, then reads
 * those extras in initFromIntent. Per-visit state (masked phone number, live-streaming section,
 * notification switch) is refreshed in onResume, while the checkbox listeners write preferences
 * straight to AppPrefs. The upgrade path runs requestReleaseInfo, then showUpgradeDialog, an
 * optional storage-permission request, and startUpgradeDownload, whose UpgradeDownloadCallback
 * drives the dialog's progress and logs the finished download.
 */
package com.bokecc.dance.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bokecc.basic.login.WeixinShareLogin
import com.bokecc.basic.dialog.AppInstallDialog
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.ApkDownloadTask
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AppUtils2
import com.bokecc.basic.utils.AutoDisposeUtils.autoDisposeOn
import com.bokecc.basic.utils.safeDispose
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.FileUtils3
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.NotificationUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.StorageHelper
import com.bokecc.basic.utils.StorageScanner
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.R
import com.bokecc.dance.analytics.AppLogData
import com.bokecc.dance.apm.ApmReportsActivity
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.app.components.AccountEvent
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.interfacepack.DebouncedClickListener
import com.bokecc.dance.interfacepack.DoubleClickListener
import com.bokecc.dance.models.event.EventClashAccount
import com.bokecc.dance.sdk.SdkConfig
import com.bokecc.dance.task.LogUploadTask
import com.bokecc.dance.task.PermissionLoader
import com.bokecc.dance.task.TaskExecutor
import com.bokecc.live.LiveConfig
import com.ixdatia.datasdk.model.PermissionModel
import com.ixdatia.datasdk.model.ReleaseInfo
import com.ixdatia.datasdk.model.TeamInfo

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.io.File

/**
 * 设置界面
 */

class SetActivity : BaseActivity() {
    /**
     * 标题栏
     */
    private var tvTitle: TextView? = null

    /**
     * 电话号码
     */
    private var phone: String? = null

    /**
     * KOL H5链接
     */
    private var kolH5Url: String? = null

    /**
     * 邀请码链接
     */
    private var inviteCodeH5: String? = null

    /**
     * Holds the current APK download so that starting another one can cancel this one before
     * replacing it.
     */
    private var upgradeTask: ApkDownloadTask? = null
    /**
     * 是否检查更新
     */
    private var checkUpgrade: Boolean = false
    /**
     * 直播权限信息
     */
    private var permissionModel: PermissionModel? = null

    /**
     * Only read in unregisterLogoutReceiver, whose let skips unregistering while this is still
     * null.
     */
    private var logoutReceiver: LogoutReceiver? = null

    companion object {
        /**
         * Keys shared by showSetActivity and initFromIntent. Both sides must use the
         * same constants.
         */
        const val INTENT_KOLH5 = "intent_kolh5"
        /**
         * Read back with getBooleanExtra and a default of false, so a launch that omits it never
         * triggers the upgrade check.
         */
        const val INTENT_CHECK_UPGRADE = "check_upgrade"
        const val INTENT_INVITE_CODEH5 = "intent_invite_codeh5"

        /**
         * JvmStatic lets Java callers invoke SetActivity.showSetActivity directly, without going
         * through Companion.
         */
        @JvmStatic
        fun showSetActivity(activity: Activity, kolH5Url: String?, inviteCodeH5: String?, checkUpgrade: Boolean) {
            val intent = Intent(activity, SetActivity::class.java)
            // Null or empty links are not put at all, so initFromIntent reads null for them and
            // takes its empty branch.
            if (!TextUtils.isEmpty(kolH5Url)) {
                intent.putExtra(INTENT_KOLH5, kolH5Url)
            }
            if (!TextUtils.isEmpty(inviteCodeH5)) {
                intent.putExtra(INTENT_INVITE_CODEH5, inviteCodeH5)
            }
            // The flag is always written, unlike the two links, so the receiving side sees exactly
            // the caller's value.
            intent.putExtra(INTENT_CHECK_UPGRADE, checkUpgrade)
            activity.startActivity(intent)
        }
    }


    /**
     * Startup order matters: the layout must be set before any findViewById, and initView must run
     * before initFromIntent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initTitleBar()
        initView()
        // Runs after initView because it may call performClick on layout_update, whose listener is
        // only attached in initView.
        initFromIntent()
    }

    /**
     * 更新标题
     */
    private fun initTitleBar() {
        // tvTitle is assigned here and then dereferenced with !!, so initTitleBar must run after
        // setContentView has inflated the title view.
        tvTitle = findViewById(R.id.title)
        findViewById<ImageView>(R.id.ivfinish).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivback).visibility = View.GONE
        tvTitle!!.text = "设置"
        tvTitle!!.visibility = View.VISIBLE
        // Hidden diagnostic: the listener fires onDoubleClick according to the count it is given,
        // and the handler collects device identifiers for support.
        tvTitle!!.setOnClickListener(DoubleClickListener(4, object : DoubleClickListener.OnDoubleClickListener {
            override fun onDoubleClick() {
                // Joins Android ID, device ID, user ID (only when logged in) and signature into a
                // multi-line string, with each part on its own line.
                val andoridIdString = ("android_id : " + DeviceInfo.getAndroidId(GlobalApplication.getAppContext()) + "\n"
                        + "DIU : " + DeviceInfo.getDeviceId(GlobalApplication.getAppContext())
                        + (if (AccountUtils.isLoggedIn()) "\nUID : ${AccountUtils.getUserId()}" else "") + "\n"
                        + "anon_id : " + DeviceInfo.getSignature())
                // The same text is both shown in a toast and copied to the clipboard, so the user
                // sees exactly what was copied.
                Toast.makeText(applicationContext, "$andoridIdString  已复制", Toast.LENGTH_SHORT).show()
                CommonUtils.copyToClipboard(currentActivity, andoridIdString)
            }
        }))

        // Only in debug mode: each long press cycles miniProgramType 0 → 1 → 2 → 0, and any value
        // other than 0 or 1 resets to 0. A toast names the chosen variant each time.
        tvTitle!!.setOnLongClickListener {
            if (DeviceInfo.debugMode) {
                when (WeixinShareLogin.miniProgramType) {
                    0 -> {
                        WeixinShareLogin.miniProgramType = 1
                        ToastUtil.getInstance().showToastSafe(applicationContext, "开发版")
                    }
                    1 -> {
                        WeixinShareLogin.miniProgramType = 2
                        ToastUtil.getInstance().showToastSafe(applicationContext, "体验版")
                    }
                    else -> {
                        WeixinShareLogin.miniProgramType = 0
                        ToastUtil.getInstance().showToastSafe(applicationContext, "正式版")
                    }
                }
            }
            // Returning false leaves the long click unconsumed.
            false
        }

        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
    }

    /**
     * 初始化
     */
    @SuppressLint("SetTextI18n")
    fun initView() {
        // Registration here pairs with the unregister in onDestroy, and onClashBind only receives
        // events while registered.
        EventBus.getDefault().register(this)
        //测试链接
        findViewById<LinearLayout>(R.id.layout_apm_report).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_reset_http).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_reset_test).visibility = View.GONE
        // The camera-background row is shown only below API 18 (JELLY_BEAN_MR2). Its checkbox
        // listener further down is attached either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            findViewById<LinearLayout>(R.id.layout_camera_background).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_camera_background).visibility = View.VISIBLE
        }
        // Visibility follows the A/B switch at creation time, while the upload listener itself is
        // attached unconditionally.
        if (ABParamManager.isAppLogSwitchOn()) {
            findViewById<LinearLayout>(R.id.layout_upload_log).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_upload_log).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_version).text = "当前版本:" + DeviceInfo.appVersion
        // A download-path flag of "1" shows the SD-card label, anything else the phone-storage
        // label. onActivityResult repeats this check.
        if (AppPrefs.getDownloadPathFlag() == "1") {
            findViewById<TextView>(R.id.tvdirectory).text = "SD卡存储"
        } else {
            findViewById<TextView>(R.id.tvdirectory).text = "手机存储"
        }

        // Sums the sizes of seven cache locations into one formatted label. If any helper throws,
        // the label keeps its layout default and the exception is only printed.
        try {
            val cacheSize = FileUtils3.getFileSize(File(FileUtils2.getTinyVideoEffectDir())) +
                    FileUtils3.getFileSize(File(FileUtils2.getBackgroundDir())) +
                    FileUtils3.getFileSize(File(FileUtils2.getBackgroundHotDir())) +
                    FileUtils3.getFileSize(File(FileUtils2.getTinyVideoTemplateDir())) +
                    FileUtils3.getFileSize(File(FileUtils2.getFilterDir())) +
                    FileUtils3.getFileSize(File(SdkConfig.videoHeaderDir)) +
                    FileUtils3.getFileSize(cacheDir)
            val formatSize = FileUtils3.formatFileSize(cacheSize.toDouble())
            findViewById<TextView>(R.id.tv_cache).text = formatSize
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //教您使用
        findViewById<LinearLayout>(R.id.layout_feed).setOnClickListener {
            IntentUtils.openWebViewWithTitle(this@SetActivity, "教您使用【舞友】", "http://aa.app.example/help2/?index", null)
        }
        //更新
        findViewById<LinearLayout>(R.id.layout_update).visibility = View.GONE//隐藏更新
        // DebouncedClickListener's own onClick is called first, before the release-info request
        // starts.
        findViewById<LinearLayout>(R.id.layout_update).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                super.onClick(v)
                requestReleaseInfo()
            }
        })
        //手机SD选择
        findViewById<LinearLayout>(R.id.layout_select_directory).setOnClickListener {
            // Counts storage volumes with two sources. StorageHelper is tried first; if it reports
            // more than one volume, scan flag "0" is stored. Otherwise StorageScanner is tried,
            // and scan flag "1" is stored when it finds more than one. For example, one internal
            // and one SD path give length1 = 2 and the path dialog opens. A single volume leaves
            // length1 at 0 or 1, and a toast says no SD card.
            try {
                var length1 = 0
                val storageList = StorageHelper.getStorageList()
                if (storageList != null && storageList.size > 1) {
                    length1 = storageList.size
                    AppPrefs.setSdScanFlag(applicationContext, "0")
                } else {
                    val storagePaths = StorageScanner.getStoragePaths()
                    if (storagePaths != null && storagePaths.size > 1) {
                        length1 = storagePaths.size
                        AppPrefs.setSdScanFlag(applicationContext, "1")
                    }
                }
                if (length1 > 1) {
                    IntentUtils.openPathDialog(this@SetActivity)
                } else {
                    ToastUtil.getInstance().showToastSafe(applicationContext, "没有sd卡，无需设置")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //清理缓存
        findViewById<LinearLayout>(R.id.layout_clear).setOnClickListener {
            // Deletes the same directories that were counted for the size label, plus the app and
            // external caches and a further videoheader folder under external storage. The label
            // is then set to "0k" without recounting. If a delete throws, the remaining deletes
            // are skipped and the label keeps its old value.
            try {
                FileUtils3.clearAppCache(applicationContext)
                FileUtils3.clearExternalCache(applicationContext)
                FileUtils3.deleteRecursively(File(FileUtils2.getTinyVideoEffectDir()))
                FileUtils3.deleteRecursively(File(FileUtils2.getBackgroundDir()))
                FileUtils3.deleteRecursively(File(FileUtils2.getBackgroundHotDir()))
                FileUtils3.deleteRecursively(File(FileUtils2.getTinyVideoTemplateDir()))
                FileUtils3.deleteRecursively(File(FileUtils2.getFilterDir()))
                FileUtils3.deleteRecursively(File(SdkConfig.videoHeaderDir))
                FileUtils3.deleteRecursively(File(SdkConfig.externalStorageDir + "CCDownload/videoheader/"))
                ToastUtil.getInstance().showToast5("清理完毕")
                findViewById<TextView>(R.id.tv_cache).text = "0k"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<LinearLayout>(R.id.layout_aboutApp).setOnClickListener(View.OnClickListener {
            IntentUtils.openWebViewWithTitle(currentActivity, "关于舞友", "https://share.app.example/about/", "")
        })
        findViewById<LinearLayout>(R.id.layout_reset_http).setOnClickListener {
            IntentUtils.openSetHttp(this@SetActivity)
        }
        findViewById<LinearLayout>(R.id.layout_apm_report).setOnClickListener {
            startActivity(Intent(this, ApmReportsActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.layout_reset_test).setOnClickListener {
            IntentUtils.openSetTest(this@SetActivity)
        }
        // The logout label is only set up at creation. The click handler below re-checks login, so
        // a tap while logged out does nothing.
        if (!AccountUtils.isLoggedIn()) {
            findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_logout).text = "退出登录"
        }

        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            if (AccountUtils.isLoggedIn()) {
                // Confirming clears the account and resets the message count to 0, then posts
                // LogoutEvent to in-process listeners. It then calls finish, which only schedules
                // teardown, so the two broadcasts that follow are still sent.
                DialogFactory.createGeneralDialog(this@SetActivity, DialogInterface.OnClickListener { dialog, which ->
                    AccountUtils.clearAccount()
                    AppPrefs.setMessageNum(this@SetActivity, 0)
                    ToastUtil.getInstance().showToast3("退出登录成功", Toast.LENGTH_SHORT, true)
                    //发出登出消息
                    AppComponents.account.postEvent(AccountEvent.LogoutEvent())
                    finish()
                    val intentLogout = Intent("com.bokecc.dance.logoutorlogout")
                    sendBroadcast(intentLogout)
                    val intentH = Intent("com.bokecc.dance.refreshhome")
                    sendBroadcast(intentH)
                }, null, "", "确定要退出登录吗？", "退出", "取消")
            }
        }

        // Each box is filled from its preference before its listener is attached, so this initial
        // assignment does not write the value back.
        findViewById<CheckBox>(R.id.chk_camera_background).isChecked = AppPrefs.isCameraBackground(applicationContext)
        findViewById<CheckBox>(R.id.chk_camera_background).setOnCheckedChangeListener { buttonView, isChecked ->
            AppPrefs.setCameraBackground(applicationContext, isChecked)
        }
        findViewById<CheckBox>(R.id.chk_record_mic).isChecked = AppPrefs.isRecordedMic(applicationContext)
        findViewById<CheckBox>(R.id.chk_record_mic).setOnCheckedChangeListener { buttonView, isChecked ->
            AppPrefs.setRecordedMic(applicationContext, isChecked)
        }
        //去评分
        findViewById<LinearLayout>(R.id.layout_RateApp).setOnClickListener { IntentUtils.openMarketRating(this@SetActivity) }
        //推荐
        findViewById<LinearLayout>(R.id.layout_share).setOnClickListener {
            // The value from getShareUrl is turned into the full link by addApiHost. Cover and
            // icon both come from the same stored image URL.
            val shareTitle = AppPrefs.getShareUrl(this@SetActivity)
            val shareUrl = TextFormatUtils.addApiHost(shareTitle)
            val shareContent = AppPrefs.getShareContent(this@SetActivity)
            val shareCoverUrl = AppPrefs.getShareImageUrl(this@SetActivity)
            val shareIconUrl = AppPrefs.getShareImageUrl(this@SetActivity)
            IntentUtils.shareVideo(this@SetActivity, shareUrl, shareContent, shareCoverUrl, "", shareIconUrl, "推荐到", 2, "3")
        }
        //直播
        findViewById<RelativeLayout>(R.id.rl_my_live).setOnClickListener {
            IntentUtils.openLivePush(this@SetActivity, null)
        }
        findViewById<RelativeLayout>(R.id.rl_my_live_withdraw).setOnClickListener {
            // Does nothing until updateLiveLayout has stored a permission model whose
            // live_withdraw_url is non-null and non-empty.
            if (permissionModel != null) {
                if (permissionModel!!.live_withdraw_url != null && permissionModel!!.live_withdraw_url.length > 0) {
                    IntentUtils.startWebViewWithParams(this@SetActivity as Activity, permissionModel?.live_withdraw_url, null)
                }
            }
        }

        //绑定手机号
        findViewById<LinearLayout>(R.id.layout_bind_phone).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                super.onClick(v)
                // Logged-out users go to login. Otherwise the phone cached by onResume decides the
                // path: a bound number asks for confirmation before opening the rebind flow with
                // true, and an empty one opens binding with false.
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(this@SetActivity)
                    return
                }
                if (AccountUtils.isLoggedIn()) {
                    if (!TextUtils.isEmpty(phone)) {
                        DialogFactory.createGeneralDialog(this@SetActivity, DialogInterface.OnClickListener {
                            dialogInterface: DialogInterface, i: Int ->  IntentUtils.openBindPhoneNew(this@SetActivity, true, 0)
                        }, null, "", "你已经绑定手机号，是否要修改绑定的手机号？", "修改绑定", "取消")
                    } else {
                        IntentUtils.openBindPhoneNew(this@SetActivity, false, 0)
                    }
                } else {
                    IntentUtils.showLogin(this@SetActivity)
                }
            }
        })

        //账号设置
        findViewById<RelativeLayout>(R.id.rl_account).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                super.onClick(v)
                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openAccount(currentActivity)
                } else {
                    IntentUtils.showLogin(currentActivity)
                }
            }
        })

        //黑名单
        findViewById<RelativeLayout>(R.id.rl_black_list).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                super.onClick(v)
                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openBlack(currentActivity)
                } else {
                    IntentUtils.showLogin(currentActivity)
                }
            }
        })

        //我的团队
        findViewById<RelativeLayout>(R.id.rl_my_team).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                super.onClick(v)
                // The event is counted before the login check, so taps from logged-out users are
                // counted too.
                StatUtils.countEvent(currentActivity, "EVENT_PROFILE_MYTEAM_FOUR_FIVE")
                if (AccountUtils.isLoggedIn()) {
                    // Logged-in users get a server lookup that picks between team detail and team
                    // registration.
                    openMyTeam()
                } else {
                    IntentUtils.openTeamRegister(currentActivity)
                }
            }
        })

        //账号与支付设置
        findViewById<RelativeLayout>(R.id.rl_account_pay).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View) {
                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openAccountPay(currentActivity, 0)
                } else {
                    IntentUtils.showLogin(currentActivity)
                }
            }
        })
        //购买兑换
        val buy = AppPrefs.getBuyUrl(currentActivity)
        if (TextUtils.isEmpty(buy)) {
            findViewById<RelativeLayout>(R.id.rl_buy).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_buy).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.rl_buy).setOnClickListener(object : DebouncedClickListener() {
            override fun onClick(v: View?) {
                if (AccountUtils.isLoggedIn()) {
                    IntentUtils.openWebViewWithTitle(currentActivity, "", buy, "")
                } else {
                    IntentUtils.showLogin(currentActivity)
                }
            }
        })

        //打开通知
        if (findViewById<View>(R.id.cb_notification) != null) {
            (findViewById<CheckBox>(R.id.cb_notification)).setOnClickListener { AppUtils2.openNotificationSettings(currentActivity as Activity) }
        }

        //推荐
        (findViewById<View>(R.id.cb_personalise) as CheckBox?)?.isChecked = !AppPrefs.isCbPersonalise(currentActivity)
        (findViewById<View>(R.id.cb_personalise) as CheckBox?)?.setOnClickListener {
            // The box shows the negation of isCbPersonalise (see the assignment above), so
            // flipping the stored flag on each click keeps box and preference in step. A checked
            // box means the stored value is false.
            if (AppPrefs.isCbPersonalise(currentActivity)) {
                AppPrefs.setCbPersonalise(currentActivity, false)
            } else {
                AppPrefs.setCbPersonalise(currentActivity, true)
            }
        }

        //团队公开
        findViewById<CheckBox>(R.id.cb_layout_team_open)?.isChecked = !AppPrefs.isOpenTeam(currentActivity)
        findViewById<CheckBox>(R.id.cb_layout_team_open)?.setOnClickListener{
            // Same inverted pairing as the recommendation toggle: a checked box corresponds to
            // isOpenTeam being false.
            if (AppPrefs.isOpenTeam(currentActivity)) {
                AppPrefs.setOpenTeam(currentActivity, false)
            } else {
                AppPrefs.setOpenTeam(currentActivity, true)
            }
        }

        //上传日志
        findViewById<LinearLayout>(R.id.layout_upload_log).setOnClickListener{
            // Each tap hands a new LogUploadTask to TaskExecutor rather than doing the upload
            // inside the click handler.
            TaskExecutor.executeTask(LogUploadTask(mode = 1))
        }
        //程序字体设置
        findViewById<LinearLayout>(R.id.layout_set_text).setOnClickListener{
            IntentUtils.openTextSize(currentActivity as Activity)
        }
    }

    /**
     * 处理Intent参数
     */
    private fun initFromIntent() {
        //KOL H5
        kolH5Url = intent.getStringExtra(INTENT_KOLH5)
        // Defaults to false when the extra is missing.
        checkUpgrade = intent.getBooleanExtra(INTENT_CHECK_UPGRADE, false)

        // The row ends up GONE in both branches. The click handler, which appends a query
        // separator to the stored link, is attached only when a link was passed.
        if (!TextUtils.isEmpty(kolH5Url)) {
            (findViewById<RelativeLayout>(R.id.rl_my_kol)).visibility = View.GONE
            (findViewById<RelativeLayout>(R.id.rl_my_kol)).setOnClickListener {
                IntentUtils.openWebViewWithTitle(this@SetActivity, "", TextFormatUtils.appendQuerySeparator(kolH5Url), "")
            }
        } else {
            (findViewById<RelativeLayout>(R.id.rl_my_kol)).visibility = View.GONE
        }
        //分享邀请码
        inviteCodeH5 = intent.getStringExtra(INTENT_INVITE_CODEH5)
        // Mirrors the KOL row, and the click also counts the invite event.
        if (!TextUtils.isEmpty(inviteCodeH5)) {
            findViewById<RelativeLayout>(R.id.rl_invite_code).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_invite_code).setOnClickListener {
                IntentUtils.openWebViewWithTitle(this@SetActivity, "", TextFormatUtils.appendQuerySeparator(inviteCodeH5), "")
                StatUtils.countEvent(currentActivity, "EVENT_SET_INVITE")
            }
        } else {
            findViewById<RelativeLayout>(R.id.rl_invite_code).visibility = View.GONE
        }

        // performClick invokes the layout_update listener from initView, so the release check
        // starts without a user tap.
        if (checkUpgrade) {
            findViewById<LinearLayout>(R.id.layout_update).performClick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 203 with RESULT_OK refreshes the storage label, using the same flag
        // rule as initView.
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            if (AppPrefs.getDownloadPathFlag() == "1") {
                findViewById<TextView>(R.id.tvdirectory).text = "SD卡存储"
            } else {
                findViewById<TextView>(R.id.tvdirectory).text = "手机存储"
            }
        }
    }

    /**
     * Runs on every return to the screen, so a phone bound elsewhere or notification permission
     * changed in system settings shows up here.
     */
    override fun onResume() {
        super.onResume()
        if (AccountUtils.isLoggedIn()) {
            // Cached in the field because the bind-phone click handler decides between binding and
            // rebinding from it.
            phone = AppPrefs.getMobileNo(applicationContext)
            if (!TextUtils.isEmpty(phone)) {
                // Only a masked form of the number is displayed.
                findViewById<TextView>(R.id.tvPhone).text = TextFormatUtils.maskPhoneNumber(phone)
            } else {
                findViewById<TextView>(R.id.tvPhone).text = "未绑定"
            }
        } else {
            findViewById<TextView>(R.id.tvPhone).text = "未绑定"
            if (findViewById<RelativeLayout>(R.id.rl_my_kol).getVisibility() == View.GONE) {
                findViewById<RelativeLayout>(R.id.rl_my_kol).visibility = View.GONE
            }
        }
        //直播入口隐藏处理
        updateLiveLayout()

        //检查推送开启状态
        if (findViewById<View>(R.id.cb_notification) != null) {
            (findViewById<CheckBox>(R.id.cb_notification)).isChecked = NotificationUtils2.isNotificationEnabled(currentActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Must match the EventBus registration done in initView.
        EventBus.getDefault().unregister(this)
        unregisterLogoutReceiver()
        closePage()
    }


    override fun onBackPressed() {
        // Finishes before the default back handling runs.
        closePage()
        super.onBackPressed()
    }

    private fun closePage() {
        finish()
    }


    private fun requestReleaseInfo() {
        // The loader variant ties a loading indicator to this activity. Success passes the
        // possibly-null release info to showUpgradeDialog, and failure shows the server's message.
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getReleaseInfo("1"),
                object : SimpleResponseCallback<ReleaseInfo>() {
                    override fun onSuccess(data: ReleaseInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                        showUpgradeDialog(data)
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                    }

                    override fun onFailure(message: String?, code: Int) {
                        ToastUtil.getInstance().showToastSafe(applicationContext, message)
                    }

                })
    }

    private fun showUpgradeDialog(data: ReleaseInfo?) {
        // Nothing is shown if the activity is gone or finishing, or if data is null. A newVersion
        // of "0" only produces the up-to-date toast; any other value builds the install dialog.
        if (currentActivity != null && !currentActivity.isFinishing && data != null) {
            if ("0" == data.newVersion) {
                ToastUtil.getInstance().showToastSafe(this, "当前版本是最新版本,不需要升级")
                return
            }
            val dialog = AppInstallDialog.create(currentActivity)
            // Without storage permission, the handler subscribes to permission results filtered to
            // storage before issuing the request, so the answer cannot arrive unobserved. The
            // first granted or denied result disposes the subscription, and autoDisposeOn also
            // ends it with the activity.
            dialog.bind(View.OnClickListener {
                if (!AppComponents.permission.hasStoragePermissions()) {
                    // Declared as a var before assignment so that the subscribe lambda can refer
                    // to its own subscription and dispose it.
                    var disposable: Disposable? = null
                    disposable = AppComponents.permission.observeResults()
                            .filter(PermissionComponent.PermissionResult::hasAllStorage)
                            .`as`(autoDisposeOn(this@SetActivity))
                            .subscribe {
                                if (it.isGranted()) {
                                    startUpgradeDownload(data, dialog)
                                    safeDispose(disposable)
                                } else if (it.isDenied()) {
                                    ToastUtil.getInstance().showToast5("请在手机设置中，允许舞友访问您的存储权限。")
                                    safeDispose(disposable)
                                }
                            }
                    // Issued after subscribing; the result arrives through observeResults above.
                    AppComponents.permission.requestPermissions(currentActivity as Activity, *PermissionComponent.storagePermissions)
                } else {
                    startUpgradeDownload(data, dialog)
                }
            }, data).show()
            dialog.setDownloading(true)
        }
    }

    /**
     * Cancels any earlier download before replacing upgradeTask, so only the newest task is kept.
     * Timing starts just before execution, so "down_duration" covers the download itself.
     */
    private fun startUpgradeDownload(data: ReleaseInfo?, dialog: AppInstallDialog) {
        val appLogData = AppLogData()
        upgradeTask?.cancel(true)
        upgradeTask = ApkDownloadTask(currentActivity, UpgradeDownloadCallback(dialog, appLogData, data))
        appLogData.markStart("down_duration")
        // The task receives the release URL and the app's display name.
        TaskExecutor.executeTask(upgradeTask, data?.url, currentActivity.getString(R.string.app_name))
    }

    /**
     * Nested without inner, so it holds only the dialog, the log record and the release info, not
     * the activity.
     */
    private class UpgradeDownloadCallback(private val dialog: AppInstallDialog,
                                          private val appLog: AppLogData,
                                          private val releaseInfo: ReleaseInfo?) : ApkDownloadTask.DownloadListener2 {
        /**
         * Remembers the size from the latest progress report, because onFinish does not receive it
         * and needs it for the log.
         */
        private var fileSize: String? = null

        override fun onProgress(progress: Int, fileName: String?, fileSize: String?) {
            dialog.updateProgress(progress)
            this.fileSize = fileSize
        }

        /**
         * Installs from storageDir plus the downloaded file name, closes the dialog, then ends the
         * timer and logs URL, size, target version and md5 together with the durations under
         * "app_upgrade".
         */
        override fun onFinish(fileName: String?) {
            IntentUtils.checkAndInstallApk(DeviceInfo.storageDir + fileName)
            dialog.dismiss()
            appLog.endDuration("down_duration")
            appLog.put("url", releaseInfo?.url)
            appLog.put("file_size", fileSize)
            appLog.put("target_version", releaseInfo?.version)
            appLog.put("md5", releaseInfo?.md5)
            appLog.put("type", "2")
            appLog.put("code", 0)
            AppComponents.log.logMap("app_upgrade", appLog.getDurations())
        }
    }

    private fun openMyTeam() {
        // A teamid of "0", an empty teamid or null data opens team registration; any other id, for
        // example "123", opens that team's detail page. Failures only show a toast.
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getMyTeam(),
                object : SimpleResponseCallback<TeamInfo>() {
                    override fun onSuccess(data: TeamInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                        if (data != null && !TextUtils.isEmpty(data.teamid) && currentActivity != null) {
                            if ("0" == data.teamid) {
                                IntentUtils.openTeamRegister(currentActivity as Activity)
                            } else {
                                IntentUtils.openTeamDetail(currentActivity as Activity, data.teamid)
                            }
                        } else {
                            IntentUtils.openTeamRegister(currentActivity as Activity)
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                        ToastUtil.getInstance().showToastSafe(applicationContext, message)
                    }
                })
    }

    /**
     * 直播入口显示处理
     */
    private fun updateLiveLayout() {
        // Two-stage check: the cached model from getPermission3 is applied at once, then
        // PermissionLoader fetches again and its callback applies the same rule. Access requires
        // live_access == 1. In that case the model is stored for the withdraw row, and
        // LiveConfig.pushParam is replaced only when live_param is non-null, keeping the previous
        // value otherwise. Logged-out users skip both stages.
        if (AccountUtils.isLoggedIn()) {
            val model = PermissionLoader.getPermission3()
            if (model == null || model.live_access != 1) {
                hideLiveSection()
            } else {
                hideLiveLayout()
                if (model.live_param != null) {
                    LiveConfig.pushParam = model.live_param
                }
                permissionModel = model
            }
            val permissionLoader = PermissionLoader()
            permissionLoader.setCallback(object : PermissionLoader.PermissionCallback {
                // The parameter shadows the field, so the assignment below has to go through
                // this@SetActivity to reach the activity's copy.
                override fun onCallBack(permissionModel: PermissionModel?) {
                    if (permissionModel == null || permissionModel.live_access != 1) {
                        hideLiveSection()
                    } else {
                        hideLiveLayout()
                        if (permissionModel.live_param != null) {
                            LiveConfig.pushParam = permissionModel.live_param
                        }
                        this@SetActivity.permissionModel = permissionModel
                    }
                }
            })
            permissionLoader.load(this)
        } else {
            hideLiveSection()
        }
    }

    private fun hideLiveSection() {
        findViewById<LinearLayout>(R.id.ll_live).visibility = View.GONE
    }

    private fun hideLiveLayout() {
        findViewById<LinearLayout>(R.id.ll_live).visibility = View.GONE
    }

    @Subscribe
    fun onClashBind(account: EventClashAccount) {
        finish()
    }

    //更新退出登录文字的广播
    private inner class LogoutReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            findViewById<TextView>(R.id.tv_logout).text = "退出登录"
        }
    }

    private fun unregisterLogoutReceiver() {
        // Skips unregistering when no receiver was stored, since unregisterReceiver throws for a
        // receiver that was never registered.
        logoutReceiver?.let {
            unregisterReceiver(it)
        }
    }

}
