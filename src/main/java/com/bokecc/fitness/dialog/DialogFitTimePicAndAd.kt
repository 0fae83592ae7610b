/*
 * Shows a full-screen dialog with a practice summary card (elapsed time, current time and, for
 * logged-in users, name, avatar and total days) and offers to share that card as an image. Sharing
 * renders the card container to a PNG and opens DialogFitScoreShare with its path, passing that
 * dialog's callbacks on to the ShareCallback listener. Guests can share the card without the
 * avatar or go through login first. Each call to show() also requests an ad: the server response
 * fills videoModel.ad, then an AdImageWrapper loads the third-party ad and binds it into
 * ll_ad_root, with display and close stats logged.
 */
package com.bokecc.fitness.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bokecc.basic.login.WeixinShareLogin
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.BitmapUtils
import com.bokecc.basic.utils.DateUtils2
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.AdImageWrapper
import com.bokecc.dance.ads.view.TDNativeAdContainer
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.CircleImageView
import com.bokecc.fitness.AdConstants
import com.bokecc.fitness.FitnessConstants
import com.bokecc.fitness.models.FitnessConstants2
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.AppAdModel
import com.ixdatia.datasdk.model.FitAdDataInfo
import com.ixdatia.datasdk.model.FitShareModel
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout

/**
 * The time argument is only formatted by DateUtils2.formatTime for the card. The source argument
 * picks the ad slot and is attached to every EventLog report.
 */
class DialogFitTimePicAndAd(private var activity: Activity, private var time: Int,
                            private var listener: ShareCallback?, private var shareModel: FitShareModel,
                            private var source: String) : Dialog(activity, R.style.NewDialog) {
    /**
     * Replaced on each share tap, so only the latest share dialog is referenced here.
     */
    private var shareDialog: DialogFitScoreShare? = null
    /**
     * One fixed path is reused for every share, and the previous file is deleted before each
     * write.
     */
    private val shareImagePath = FileUtils2.getHiddenDraftsDir() + "game_share.jpg"
    private var adView: AdImageWrapper? = null
    /**
     * Carries the ad info from the server response to AdImageWrapper. showNativeAd and
     * reportAdClosed later read its ad field.
     */
    private val videoModel = TDVideoModel()
    /**
     * Used both as the ad view placeholder in createAdController and as the tag for every
     * AdStatLog call.
     */
    private var logTag = ""
    init {
        if(source == FitnessConstants.Companion.PSource.Fitness.typeValue.toString()){
            logTag = ""
        } else{
            logTag = ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_fit_time_pic_ad)

        // Stretches the window to full screen with no dimming. Outside touches do not cancel, so
        // the close icon and the back key are the only exits, and both notify the listener.
        val window = window!!
        val params = window.attributes
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.dimAmount = 0.0f
        window.attributes = params
        setCanceledOnTouchOutside(false)

        initViews()

        // Dialog.onCreate runs once, before the first show, so a display event is reported once
        // per instance, not on every show.
        EventLog.reportEventWithSource("e_followdance_share_box_display", source)
    }

    fun initViews() {
        val account = AccountUtils.getAccount()
        // Logged-in users see the identity and day rows and the "share directly" button is hidden.
        // Guests get INVISIBLE rows, which keep their layout space, so the captured card keeps the
        // same size.
        if (AccountUtils.isLoggedIn()) {
            this.findViewById<TextView>(R.id.tv_hs_name).text = account.name
            ImageLoader.loadUrlFromContext(this.context, TextFormatUtils.addApiHost(account.avatar)).placeholder(R.drawable.ic_launcher).into(this.findViewById<CircleImageView>(R.id.iv_hs_avatar))
            this.findViewById<BoldTextView>(R.id.tv_hs_day).text = shareModel.total_day.toString()
            this.findViewById<BoldTextView>(R.id.tv_share_directly).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.ll_avator_container).visibility = View.VISIBLE
            this.findViewById<LinearLayout>(R.id.ll_day).visibility = View.VISIBLE
            this.findViewById<BoldTextView>(R.id.tv_hs_share).text = ""
        } else {
            this.findViewById<BoldTextView>(R.id.tv_share_directly).visibility = View.VISIBLE
            this.findViewById<LinearLayout>(R.id.ll_avator_container).visibility = View.INVISIBLE
            this.findViewById<LinearLayout>(R.id.ll_day).visibility = View.INVISIBLE
            this.findViewById<BoldTextView>(R.id.tv_hs_share).text = "增加头像分享"
        }
        // The current time is formatted once while the views are built and is not refreshed
        // afterwards.
        this.findViewById<TextView>(R.id.tv_current_time).text = TimeUtils.getMonthDayHourMinFormat().format(System.currentTimeMillis())
        this.findViewById<BoldTextView>(R.id.tv_hs_time).text = DateUtils2.formatTime(time.toLong(), true)

        // The listener's onClose runs after dismiss, so the dialog is already gone when the
        // callback fires.
        this.findViewById<ImageView>(R.id.iv_hs_close)?.setOnClickListener {
            this.dismiss()
            this.listener?.onClose()
        }
        // Hides only the ad container (INVISIBLE keeps its space) and logs the close. The dialog
        // itself stays open.
        this.findViewById<ImageView>(R.id.iv_ad_close).setOnClickListener {
            this.findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.INVISIBLE
            reportAdClosed()
        }

        // Logged-in users capture the card and share it right away. Guests go to login, and on a
        // successful login this dialog dismisses itself and leaves the follow-up share to the
        // listener's onLoginShare, since the views here were filled in for the guest state.
        this.findViewById<BoldTextView>(R.id.tv_hs_share)?.setOnClickListener {
            if (AccountUtils.isLoggedIn()) {
                EventLog.reportEventWithSource("e_followdance_share_box_button_click", source)
                saveAndShowShare(this.findViewById<RatioRelativeLayout>(R.id.ll_hs_container))
            } else {
                EventLog.reportEventWithSource("e_followdance_share_login_share_click", source)
                LoginUtil.checkLogin(activity, object : LoginUtil.LoginCallback {
                    override fun onLogin() {
                        listener?.onLoginShare()
                        this@DialogFitTimePicAndAd.dismiss()
                    }
                })
            }
        }

        // Only visible to guests; shares the card without the identity rows and skips login.
        this.findViewById<BoldTextView>(R.id.tv_share_directly).setOnClickListener {
            EventLog.reportEventWithSource("e_followdance_share_still_share_click", source)
            saveAndShowShare(this@DialogFitTimePicAndAd.findViewById<RatioRelativeLayout>(R.id.ll_hs_container))
        }
    }

    // Renders the given view to an image file and opens the share dialog with it
    private fun saveAndShowShare(view: View) {
        // captureView can return null, and then nothing is saved and only a toast is shown.
        val bitmap = BitmapUtils.captureView(view)
        if (bitmap != null) {
            if(FileUtils2.isFileExistsSafely(shareImagePath)){
                FileUtils2.deleteFileByPath(shareImagePath)
            }
            BitmapUtils.savePngToPath(shareImagePath, bitmap)
            // The bitmap is recycled right after saving, because only the file path is passed to
            // the share dialog.
            bitmap.recycle()
            shareDialog = DialogFitScoreShare(activity, shareImagePath,
                    false, this, source)

            shareDialog?.setShareCallback(object : DialogFitScoreShare.ShareCallback{
                override fun onShareFinished() {
                    listener?.onShareSuccess()
                    // After a finished share, posts a FitnessConstants2 event on RxBus only when
                    // WeChat is not installed.
                    if (!WeixinShareLogin.isWxAppInstalled(GlobalApplication.getAppContext())) {
                        RxBus.getInstance().post(FitnessConstants2())
                    }
                }

                // A cancelled share is reported as onClose, but this dialog is not dismissed here.
                override fun onShareCancelled() {
                    listener?.onClose()
                }
            })

            shareDialog?.show()
        } else {
            ToastUtil.getInstance().showToast5("")
        }
    }

    /**
     * A new AdImageWrapper is built on every loadThirdAd call, so each ad request gets a fresh
     * wrapper.
     */
    private fun createAdController() {
        val config = AdImageWrapper.AdViewConfig()
        config.isEnabled = true
        config.placeholder = logTag
        adView = AdImageWrapper(activity, config)
    }

    // Fitness source uses the fitness ad slot, other sources the share slot chosen by experiment group
    private fun requestAd() {
            // Both branches end in loadThirdAd when the response holds an ad. Failures are only
            // logged, so the ad container keeps its layout default.
            if(source == FitnessConstants.Companion.PSource.Fitness.typeValue.toString()){
            ApiRequestHelper.getInstance().requestWithLoader(null,
                    ApiRequestHelper.getBasicService2().getFitnessAd(5),
                    object : SimpleResponseCallback<FitAdDataInfo>() {
                        override fun onSuccess(data: FitAdDataInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                            loadFitAd(data, responseInfo)
                        }

                        override fun onFailure(message: String?, code: Int) {
                            Log.d("DialogFitTimePicAndAD", message)
                        }

                        fun loadFitAd(info: FitAdDataInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                            // A missing ad leaves videoModel unchanged, and no ad load starts.
                            if (info?.ad == null || info.ad == null) {
                            } else {
                                videoModel.ad = info.ad
                                loadThirdAd()
                            }
                        }
                    })
        } else {

                    // The New2 share slot is chosen only when both experiment checks are false. If
                    // either is true, the New1 slot is used.
                    val adType = if(!ABParamManager.isMainlinkNewUserAlias() && !ABParamManager.isNonMainlinkUserFlagged()){
                        AdConstants.Companion.Mainlink_Fit_New2_Ad.Share.typeValue
                    }else{
                        AdConstants.Companion.Mainlink_Fit_New1_Ad.Share.typeValue
                    }
                    ApiRequestHelper.getInstance().requestWithLoader(null,
                            ApiRequestHelper.getBasicService2().getAppAd(adType),
                            object : SimpleResponseCallback<AppAdModel>() {
                                override fun onSuccess(data: AppAdModel?, responseInfo: ResponseCallback.ResponseInfo?) {
                                    loadAppAd(data, responseInfo)
                                }

                                override fun onFailure(message: String?, code: Int) {
                                    Log.d("DialogFitTimePicAndAD", message)
                                }

                                fun loadAppAd(model: AppAdModel?, responseInfo: ResponseCallback.ResponseInfo?) {
                                    if (model?.ad != null) {
                                        // AppAdModel wraps the ad info one level deeper, so
                                        // model.ad.ad is the AdDataInfo that the rest of the class
                                        // reads.
                                        videoModel.ad = model.ad!!.ad
                                        loadThirdAd()
                                    }
                                }
                            })
        }
    }

    /**
     * The wrapper must exist before the listener is bound, because showNativeAd dereferences
     * adView with !! when the load succeeds.
     */
    private fun loadThirdAd() {
        createAdController()

        adView?.bindThirdListener(videoModel, object : FeedAdLoader.AdLoadListener {
            override fun <T : Any?> onLoaded(data: T, adDataInfo: AdDataInfo?) {
                showNativeAd()
            }

            override fun onFailed(adDataInfo: AdDataInfo?, rtnC: AdDataInfo.ADError?) {
                Log.d("DialogFitTimePicAndAD", rtnC?.errorMsg)
            }
        })
    }

    private fun showNativeAd() {
        val info = videoModel.ad
        // The ad is shown only when a third-party id is set (non-zero) and global ad clearing is
        // off. Otherwise a successful load is ignored and nothing is logged.
        if (info != null && info.current_third_id != 0 && !GlobalApplication.getGlobalApp().isClearAd()) {
            adView!!.bindNativeAd(videoModel, findViewById(R.id.ll_ad_root))

            this.findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.VISIBLE

            logAdShow(info)
        }
    }

    private fun logAdShow(info: AdDataInfo) {
        // The display stat is keyed by current_third_id, converted to a string, together with the
        // ad's URL and title.
        AdStatLog.reportAdWithUrl(logTag, "" + info.current_third_id, info, "", info.ad_url, info.ad_title)
    }

    private fun reportAdClosed() {
        val info = videoModel.ad
        // Logs a close only when ad info was received. Closing before any ad arrived sends
        // nothing.
        if (info != null) {
            AdStatLog.reportAdEvent(logTag, "" + info.current_third_id, info, "0", info.ad_url, info.ad_title)
        }
    }

    /**
     * The ad is requested on every show, so showing the same dialog again fetches and binds a new
     * ad.
     */
    override fun show() {
        super.show()
        requestAd()
    }

    /**
     * super.onKeyUp is not called, so the default back handling is replaced by dismiss plus
     * onClose. Returning false marks the event as not consumed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.isTracking && !event.isCanceled) {
            this.dismiss()
            listener?.onClose()
        }
        return false
    }

    /**
     * onClose fires on the close icon, the back key and a cancelled share. onLoginShare fires
     * after a guest logs in from the share button. onShareSuccess fires when the share dialog
     * reports that the share finished.
     */
    interface ShareCallback {
        fun onClose()
        fun onLoginShare()
        fun onShareSuccess()
    }

    companion object
}
