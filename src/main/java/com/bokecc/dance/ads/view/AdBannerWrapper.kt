/*
 * Loads one banner ad into a caller's ViewGroup by walking the model's third_params list as a
 * waterfall, with one ad source per entry. loadAd takes the entry at adIndex, writes its ids onto
 * the model's ad and hands off to the loader that matches third_id. Each loader's failure callback
 * calls loadAd again, which moves to the next entry, until one succeeds or the list runs out and
 * onAdFailed fires. The container, model and listener from the first call are kept in fields so
 * those retries can reuse them. Once an ad has arrived, adLoaded stops any later load.
 */
package com.bokecc.dance.ads.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.AdBannerCallback
import com.bokecc.dance.SkyDexBanner
import com.bokecc.dance.ads.manager.TTAdNativeProvider
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import com.ixdatia.datasdk.model.AdDataInfo

class AdBannerWrapper(val context: Context) {

    val tag = "AdBannerWrapper"

    /**
     * Position of the next third_params entry to try; it only grows and is never reset, so one
     * wrapper walks the list once.
     */
    private var adIndex = 0

    private var container: ViewGroup? = null

    private var listener: AdBannerListener? = null

    /**
     * Assigned on the first accepted loadAd call; the retry paths in the loader callbacks read it,
     * so they rely on that call having happened first.
     */
    private lateinit var videoModel: TDVideoModel

    /**
     * Set true by whichever loader succeeds; after that loadAd returns at once, ignoring both new
     * calls and pending retries.
     */
    private var adLoaded: Boolean = false

    /**
     * onAdFailed fires only after every entry has been tried, and onAdLoaded receives the model's
     * ad info. onAdClosed fires on a source's close callback or, for loadTtBanner, on a dislike
     * selection.
     */
    interface AdBannerListener {
        fun onAdFailed()
        fun onAdLoaded(adInfo: AdDataInfo)
        fun onAdClosed()
    }

    fun loadAd(
        container: ViewGroup?,
        model: TDVideoModel?,
        banner: AdBannerListener?
    ) {
        // Any missing input returns silently without notifying the listener, and a wrapper that
        // has already loaded ignores the call.
        if (container == null || model == null || model.ad == null || model.ad.third_params == null || adLoaded)
            return

        this.container = container
        videoModel = model
        listener = banner

        val list = videoModel.ad.third_params
        if (adIndex < list.size) {
            val third = list[adIndex]
            // The chosen entry's ids are written onto the shared ad model, so the info passed to
            // the listener and the report helpers carries the source actually in use.
            model.ad.current_third_id = third.third_id
            model.ad.pid = third.pid
            model.ad.third_id = third.third_id
            // Advancing before dispatch means a retry from any callback starts at the following
            // entry. Example: with ids [999, 105, 101], 999 matches no branch and recurses
            // straight to 105. If that load errors, the retry tries 101, and if that fails too,
            // adIndex is 3 and onAdFailed fires.
            adIndex++
            when (third.third_id) {

                103 -> {
                    loadSkyDexBanner(third, model.ad)
                }
                101 -> {
                    loadGdtBanner(third, model.ad)
                }
                105 -> {
                    loadTtBanner(third, model.ad)
                }
                else -> {
                    loadAd(container, videoModel, listener)
                }
            }
        } else {
            listener?.onAdFailed()
        }
    }

    /**
     * The banner view is added to the container before it has an ad, replacing its contents.
     * onAdReady marks success and counts an impression at once, while onAdFailed moves on to the
     * next entry.
     */
    private fun loadSkyDexBanner(third: AdDataInfo.Third, info: AdDataInfo) {
        val banner = SkyDexBanner(context, third.appid, third.pid)
        container?.removeAllViews()
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        container?.addView(banner, lp)
        banner.setListener(object : AdBannerCallback {
            override fun onAdShow() {
                AppLogger.debug(tag, "")
            }

            override fun onAdClick() {
                AppLogger.debug(tag, "")
                reportClick(info, third.third_id)
            }

            override fun onAdClose() {
                AppLogger.debug(tag, "")
                listener?.onAdClosed()
                reportClose(info, third.third_id)
            }

            override fun onAdFailed(msg: String) {
                AppLogger.debug(tag, "$msg ")
                loadAd(container, videoModel, listener)
            }

            override fun onAdReady() {
                AppLogger.debug(tag, "")
                adLoaded = true
                listener?.onAdLoaded(info)
                reportImpression(info, third.third_id)
            }
        })
    }

    /**
     * This source needs an Activity context; with any other context it is skipped and the next
     * entry is tried.
     */
    private fun loadGdtBanner(third: AdDataInfo.Third, info: AdDataInfo) {
        if (context is Activity) {
            // Declared before construction so the listener, created inside the constructor call,
            // can reach the view and destroy it on onNoAD.
            var bannerView: UnifiedBannerView? = null
            bannerView = UnifiedBannerView(context, third.pid, object : UnifiedBannerADListener {
                override fun onNoAD(error: AdError?) {
                    AppLogger.debug(tag, "")
                    bannerView?.destroy()
                    loadAd(container, videoModel, listener)
                }

                // Success is signalled on receipt here, while the impression is reported
                // separately when onADExposure fires.
                override fun onADReceive() {
                    AppLogger.debug(tag, "")
                    adLoaded = true
                    listener?.onAdLoaded(info)
                }

                override fun onADExposure() {
                    AppLogger.debug(tag, "")
                    reportImpression(info, third.third_id)
                }

                override fun onADClosed() {
                    AppLogger.debug(tag, "")
                    listener?.onAdClosed()
                    reportClose(info, third.third_id)
                }

                override fun onADClicked() {
                    AppLogger.debug(tag, "")
                    reportClick(info, third.third_id)
                }

                override fun onADLeftApplication() {
                    AppLogger.debug(tag, "gdt onADLeftApplication")
                }

                override fun onADOpenOverlay() {
                    AppLogger.debug(tag, "gdt onADOpenOverlay")
                }

                override fun onADCloseOverlay() {
                    AppLogger.debug(tag, "gdt onADCloseOverlay")
                }

            })
            // The view replaces whatever the container held right after the load request, before
            // any ad has arrived.
            bannerView?.loadAD()
            container?.removeAllViews()
            container?.addView(bannerView)
        } else {
            loadAd(container, videoModel, listener)
        }
    }

    private fun loadTtBanner(third: AdDataInfo.Third, info: AdDataInfo) {
        // The slot width is the screen width passed through ScreenUtils2.pxToDp, with a fixed
        // height of 50. The image size uses toInt of the same width, so 392.7 becomes 392.
        val w = ScreenUtils2.pxToDp(context, ScreenUtils.getScreenWidth().toFloat())
        val adSlot = AdSlot.Builder().setCodeId(third.pid).setSupportDeepLink(true)
            .setExpressViewAcceptedSize(w.toFloat(), 50f)
            .setImageAcceptedSize(w.toInt(), 50)
            .setAdCount(1).build()

        TTAdNativeProvider.getInstance().createAdNativeOrFallback(context).loadBannerExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    AppLogger.debug(tag, "")
                    loadAd(container, videoModel, listener)
                }

                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    AppLogger.debug(tag, "tt onBannerAdLoad")
                    // Only the first returned ad is used, and its view reaches the container only
                    // after rendering succeeds.
                    val ad = ads?.get(0)
                    if (ad != null) {
                        if (context is Activity) {
                            // Dislike handling needs an Activity, so it is left unset for other
                            // contexts; a selection is treated as a close.
                            ad.setDislikeCallback(
                                context,
                                object : TTAdDislike.DislikeInteractionCallback {
                                    override fun onSelected(
                                        position: Int,
                                        value: String?
                                    ) {
                                        AppLogger.debug(tag, "tt onSelected")
                                        listener?.onAdClosed()
                                        reportClose(info, third.third_id)
                                    }

                                    override fun onCancel() {
                                        AppLogger.debug(tag, "tt onCancel")
                                    }

                                    override fun onRefuse() {
                                        AppLogger.debug(tag, "tt onRefuse")
                                    }
                                })
                            ad.setDislikeDialog(null)
                        }
                        ad.setExpressInteractionListener(object :
                            TTNativeExpressAd.ExpressAdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                                AppLogger.debug(tag, "")
                                reportClick(info, third.third_id)
                            }

                            override fun onAdShow(view: View?, type: Int) {
                                AppLogger.debug(tag, "")
                                reportImpression(info, third.third_id)
                            }

                            // A failed render destroys the ad and falls back to the next entry,
                            // just as a load error does.
                            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                                AppLogger.debug(tag, "tt onRenderFail")
                                ad.destroy()
                                loadAd(container, videoModel, listener)
                            }

                            override fun onRenderSuccess(
                                view: View?,
                                width: Float,
                                height: Float
                            ) {
                                AppLogger.debug(tag, "tt onRenderSuccess")
                                // Attaching the view on render success rather than on load keeps
                                // the container's previous contents until this banner is ready.
                                container?.removeAllViews()
                                container?.addView(view)
                                adLoaded = true
                                listener?.onAdLoaded(info)
                            }
                        })
                        ad.render()
                    }

                }
            })
    }

    /**
     * The three report helpers differ only in which AdStatLog call they make and in their fixed
     * arguments. Each passes the serving source's third_id as a string.
     */
    private fun reportImpression(adInfo: AdDataInfo, thirdId: Int) {
        AdStatLog.reportAdWithUrl(
            "",
            "$thirdId", adInfo, "", "", ""
        )
    }

    private fun reportClick(adInfo: AdDataInfo, thirdId: Int) {
        AdStatLog.resetAndReportAdWithUrl(
            "44",
            "$thirdId", adInfo, "0", "", ""
        )
    }

    private fun reportClose(adInfo: AdDataInfo, thirdId: Int) {
        AdStatLog.reportAdEvent(
            "44",
            "$thirdId", adInfo, "0", "", ""
        )
    }
}
