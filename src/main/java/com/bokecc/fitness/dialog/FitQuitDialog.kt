/*
 * Full-screen quit-confirmation dialog: it shows the quit model's title and picture, logs a
 * display event, and on confirm or cancel notifies the listener, logs which button was chosen and
 * dismisses. When an ad was requested and clear-ad mode is off, show() starts an ad request after
 * the dialog appears. One of two endpoints supplies an AdDataInfo, which is stored on a shared
 * TDVideoModel. An AdImageWrapper then loads the third-party ad and binds it into the ad
 * container. A failure at any step hides the container and shows the icon again.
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
import android.widget.TextView
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.AdImageWrapper
import com.bokecc.dance.ads.view.TDNativeAdContainer
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.AdLocalModel
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.fitness.AdConstants
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.AppAdModel
import com.ixdatia.datasdk.model.FitAdDataInfo
import com.ixdatia.datasdk.model.FitQuitModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull

/**
 * 退出弹窗
 */
class FitQuitDialog(
    private val activity: Activity,
    private val listener: FitQuitListener?,
    private val quitModel: FitQuitModel?,
    showAdRequest: Boolean,
    private val useFitnessAd: Boolean,
    private val source: String?
) : Dialog(activity, R.style.FullscreenDialog) {

    /**
     * Set only in init: true when an ad was requested and clear-ad mode is off. It decides the
     * starting layout in bindViews and whether show() loads an ad.
     */
    private var showAd = false
    /**
     * Created by loadThirdAd through initAdManager. bindAdPicture uses it with !!, which holds
     * because that method only runs from the wrapper's loaded callback.
     */
    private var adManager: AdImageWrapper? = null
    private var adPageId = ""
    /**
     * Carries the ad between steps: loadQuitAd's success callbacks set its ad field, and the
     * wrapper and bindAdPicture read it.
     */
    private val videoModel: TDVideoModel = TDVideoModel()

    init {
        if (!GlobalApplication.getGlobalApp().isClearAd()) {
            showAd = showAdRequest
        }
        adPageId = if (useFitnessAd) "" else ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fit_quit)
        // Stretches the window to fill the screen and dims what lies behind it to 70%.
        val win = window!!
        win.run {
            win.attributes = win.attributes.apply {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                dimAmount = 0.7f
            }
        }
        // Touches outside are ignored, so the dialog closes only through its buttons or the back
        // key.
        setCanceledOnTouchOutside(false)
        bindViews()
        EventLog.sendEvent(
            HashMapReplaceNull<String, Any?>().apply {
                this["event_id"] = "e_followdance_quit_display"
                // Joins start and over with an underscore, for example 10 and 30 give "10_30". A
                // null model gives "null_null" because Kotlin's toString on a null value returns
                // "null".
                this["p_time"] = quitModel?.start.toString() + "_" + quitModel?.over.toString()
                this["p_source"] = source
            })
    }

    fun bindViews() {
        findViewById<TextView>(R.id.tv_content).text = quitModel?.title
        ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(quitModel?.pic))
            .placeholder(R.drawable.icon_fit_quit)
            .into(findViewById<ImageView>(R.id.iv_icon))

        // The layout assumes an ad will arrive: the container is visible and the icon hidden.
        // Every failure callback below reverses this.
        if (showAd) {
            findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_icon).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
            findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_confirm).text = ""
        // Order: the listener hears first, then the click event is logged with p_tag "2", then the
        // dialog dismisses.
        findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            listener?.onConfirm()
            EventLog.sendEvent(
                HashMapReplaceNull<String, Any?>().apply {
                    this["event_id"] = "e_followdance_quit_click"
                    this["p_tag"] = "2"
                    this["p_source"] = source
                })
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { onCancelClicked() }
    }

    /**
     * Shared by the cancel button and the back key, so both log p_tag "1" and call onCancel before
     * dismissing.
     */
    fun onCancelClicked() {
        listener?.onCancel()
        EventLog.sendEvent(
            HashMapReplaceNull<String, Any?>().apply {
                this["event_id"] = "e_followdance_quit_click"
                this["p_tag"] = "1"
                this["p_source"] = source
            })
        dismiss()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Acts only on a completed back press, meaning one that was tracked and not canceled.
        // super is never called, so Dialog's default back handling does not run. Returning false
        // reports the key as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking && !event.isCanceled) {
            onCancelClicked()
        }
        return false
    }

    private fun initAdManager() {
        // A new config and wrapper are built on each call, with adPageId as the placeholder.
        val config = AdImageWrapper.AdViewConfig()
        config.isEnabled = true
        config.placeholder = adPageId
        adManager = AdImageWrapper(activity, config)
    }

    private fun loadQuitAd() {
        // useFitnessAd selects the fitness ad endpoint. Otherwise the app ad endpoint is called
        // with an id chosen from A/B flags.
        if (useFitnessAd) {
            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getFitnessAd(1), object : SimpleResponseCallback<FitAdDataInfo>() {
                override fun onSuccess(t: FitAdDataInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                    // A non-null ad is copied into videoModel before the third-party load starts.
                    // A null result or a failed request restores the icon.
                    if (t?.ad != null) {
                        videoModel.ad = t.ad
                        loadThirdAd()
                    } else {
                        findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
                        findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.GONE
                    }
                }

                override fun onFailure(message: String?, code: Int) {
                    Log.d("DialogFitQuit", message)
                    findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
                    findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.GONE
                }
            })
        } else {
            // Either A/B flag selects the New1 quit-dialog slot; with neither set, the New2 slot
            // is used.
            val adId = if (ABParamManager.isMainlinkNewUserAlias() || ABParamManager.isNonMainlinkUserFlagged()) {
                AdConstants.Companion.Mainlink_Fit_New1_Ad.Quit_Dialog.typeValue
            } else {
                AdConstants.Companion.Mainlink_Fit_New2_Ad.Quit_Dialog.typeValue
            }

            ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getAppAd(adId), object : SimpleResponseCallback<AppAdModel>() {
                override fun onSuccess(t: AppAdModel?, responseInfo: ResponseCallback.ResponseInfo?) {
                    if (t?.ad != null) {
                        // In this response the AdDataInfo sits one level deeper, inside t.ad.
                        videoModel.ad = t.ad?.ad
                        loadThirdAd()
                    } else {
                        findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
                        findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.GONE
                    }
                }

                override fun onFailure(message: String?, code: Int) {
                    Log.d("DialogFitQuit", message)
                    findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
                    findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.GONE
                }
            })
        }
    }

    private fun loadThirdAd() {
        initAdManager()
        // On load, the ad is bound first and the listener is told afterwards. On failure, the icon
        // layout comes back.
        adManager?.bindThirdListener(videoModel, object : FeedAdLoader.AdLoadListener {
            override fun <T : Any?> onLoaded(data: T, ad: AdDataInfo) {
                bindAdPicture()
                listener?.onAdLoaded()
            }

            override fun onFailed(ad: AdDataInfo, errorMsg: AdDataInfo.ADError) {
                Log.d("DialogFitQuit", errorMsg.errorMsg)
                findViewById<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
                findViewById<TDNativeAdContainer>(R.id.ll_ad_root).visibility = View.GONE
            }
        })
    }

    private fun bindAdPicture() {
        val ad = videoModel.ad
        // Binding needs a non-zero current_third_id. Clear-ad mode is checked again here, not only
        // in init.
        if (null != ad && ad.current_third_id != 0) {
            if (!GlobalApplication.getGlobalApp().isClearAd()) {
                val viewHolder = adManager!!.bindNativeAd(videoModel, findViewById<TDNativeAdContainer>(R.id.ll_ad_root))
                val tag = viewHolder.tag
                if (tag != null) {
                    // The view holder's tag is cast to AdLocalModel. Its picture, when present, is
                    // drawn into iv_ad with a corner radius of 5.
                    val localModel = tag as AdLocalModel
                    if (localModel.pic!= null) {
                        ImageLoader.loadUrl(activity, localModel.pic).radius(5).into(findViewById<ImageView>(R.id.iv_ad))
                    }
                }
                // The show report is sent only after a successful native bind.
                reportAdShow(ad)
            }
        }
    }

    private fun reportAdShow(adDataInfo: AdDataInfo) {
        // The third-party id becomes a string by concatenation, for example 3 becomes "3".
        AdStatLog.reportAdWithUrl(adPageId, "" + adDataInfo.current_third_id, adDataInfo, "", adDataInfo.ad_url, adDataInfo.ad_title)
    }

    override fun show() {
        super.show()
        // super.show() runs onCreate on the first show, so the views the ad callbacks look up
        // already exist.
        if (showAd) {
            loadQuitAd()
        }
    }

    /**
     * onAdLoaded fires only after the third-party ad loads.
     */
    interface FitQuitListener {
        fun onConfirm()
        fun onCancel()
        fun onAdLoaded()
    }

    companion object
}
