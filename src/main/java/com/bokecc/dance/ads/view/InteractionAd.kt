/*
 * Shows one interstitial ad by trying an ordered list of third-party entries from an AdDataInfo
 * until one of them loads. showAd resets the index, stores the container and listener, and centers
 * the inner container vertically. loadThirdAd then sends the current entry, by its third_id, to
 * one of three SDK loaders. Each loader sends failures to handleFailure, which advances the shared
 * thirdIndex and tries again. Display, click and dismissal go to reportShow, reportClick and
 * handleClose. The fields describe the current attempt, and every showAd call overwrites them.
 */
package com.bokecc.dance.ads.view

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.SkyDexFeedNetworkResponse
import com.bokecc.dance.SkyNativeView
import com.bokecc.dance.ads.feed.AdLoader
import com.bokecc.dance.ads.feed.SkyDexFeedLoader
import com.bokecc.dance.ads.manager.TTAdNativeProvider
import com.bokecc.dance.serverlog.AdStatLog
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError
import com.ixdatia.datasdk.model.AdDataInfo

class InteractionAd(val activity: Activity, val config: InteractionAdConfig) {

    /**
     * Created on the first loadTtAd call and reused by every later one.
     */
    private var ttAdNative: TTAdNative? = null

    private var ttExpressAd: TTNativeExpressAd? = null

    private var gdtInterstitialAd: UnifiedInterstitialAD? = null

    /**
     * Pid that gdtInterstitialAd was built with; it is compared on each load to decide whether the
     * instance can be reused.
     */
    private var gdtPid: String? = null

    private var skyDexResponse: SkyDexFeedNetworkResponse? = null

    private var skyNativeView: SkyNativeView? = null

    private var adDataInfo: AdDataInfo? = null

    private var listener: InteractionAdListener? = null

    private var container: ViewGroup? = null

    /**
     * Inner view found by id inside container; the loadBdAd views are added here, while the close
     * button goes into the outer container.
     */
    private var interactionContainer: ViewGroup? = null

    /**
     * Position in third_params; showAd resets it to 0 and only handleFailure advances it.
     */
    private var thirdIndex = 0

    /**
     * Set by loadThirdAd before any SDK request starts, so the report methods, which run only from
     * SDK callbacks, always find it initialized.
     */
    private lateinit var currentThirdPid: String

    private var thirdId = -1

    // 当前插屏广告是否在显示
    var isAdShowing = false
        private set

    /**
     * Precondition: container must hold a child with rl_interaction_image_container whose layout
     * params are RelativeLayout.LayoutParams, otherwise the cast below throws.
     */
    fun showAd(adDataInfo: AdDataInfo, container: ViewGroup, listener: InteractionAdListener) {
        thirdIndex = 0
        this.adDataInfo = adDataInfo
        this.listener = listener
        this.container = container
        this.interactionContainer = container.findViewById(R.id.rl_interaction_image_container)

        // 设置广告marginTop，保证广告垂直居中
        val layoutParams: RelativeLayout.LayoutParams =
            interactionContainer?.layoutParams as RelativeLayout.LayoutParams
        val screenHeight = ScreenUtils.getScreenHeight(activity)
        // Example: screen height 1920 and config.height 1350 give a top margin of (1920 - 1350) /
        // 2 = 285.
        layoutParams.topMargin = (screenHeight - config.height) / 2

        // Set before any request, so isAdShowing is already true while the first entry is still
        // loading.
        isAdShowing = true
        loadThirdAd()
    }

    private fun loadThirdAd() {
        // The elvis binds tighter than >=, so a null adDataInfo or null third_params compares
        // against 0; in that case the container is hidden without calling listener.onAdFailed.
        if (thirdIndex >= adDataInfo?.third_params?.size ?: 0) {
            hideAd()
            return
        }

        // A missing appid or pid becomes an empty string, and a missing third_id becomes -1, which
        // takes the else branch below.
        val appId = adDataInfo?.third_params?.get(thirdIndex)?.appid ?: ""
        currentThirdPid = adDataInfo?.third_params?.get(thirdIndex)?.pid ?: ""

        thirdId = adDataInfo?.third_params?.get(thirdIndex)?.third_id ?: -1
        // A request is reported once for each entry tried, before dispatch, including entries with
        // an unsupported third_id.
        if (config.isReportEnabled) AdStatLog.reportAdRequest(config.sourceId, thirdId.toString(), currentThirdPid)
        // Any third_id other than 105, 101 or 103 starts no request and advances to the next
        // entry.
        when (thirdId) {
            105 -> loadTtAd(appId, currentThirdPid)
            101 -> loadGdtAd(appId, currentThirdPid)
            103 -> loadBdAd(appId, currentThirdPid)
            else -> handleFailure(-1, "unsupported third_id")
        }
    }

    private fun loadTtAd(appId: String, pid: String) {
        if (ttAdNative == null) {
            ttAdNative = TTAdNativeProvider.getInstance().createAdNativeOrFallback(activity)
        }

        // The express size is the config's pixel size converted to dp; for example 900 by 1350 px
        // at density 3 becomes 300 by 450 dp.
        val adSlot = AdSlot.Builder()
                .setCodeId(pid)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .setExpressViewAcceptedSize(ScreenUtils2.pxToDp(activity, config.width.toFloat()).toFloat(), ScreenUtils2.pxToDp(activity, config.height.toFloat()).toFloat())
                .build()

        ttAdNative?.loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
                // A null or empty list calls handleFailure, so the next entry is tried.
                if (list == null || list.size == 0) {
                    handleFailure(-1, "tt no ad")
                    return
                }

                ttExpressAd = list[0]

                ttExpressAd?.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
                    override fun onAdDismiss() {
                        handleClose()
                    }

                    override fun onAdClicked(view: View?, type: Int) {
                        reportClick()
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        reportShow()
                    }

                    // The ad is shown only after rendering succeeds; a render failure goes to
                    // handleFailure, which tries the next entry.
                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        ttExpressAd?.showInteractionExpressAd(activity)
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        handleFailure(code, msg ?: "")
                    }
                })
                ttExpressAd?.render()
            }

            override fun onError(code: Int, message: String?) {
                Log.d("ad_interaction_tt", "code: $code  message: $message")
                handleFailure(code, message)
            }
        })

    }

    private fun loadGdtAd(appId: String, pid: String) {
        // The instance is built once per pid and kept, so later loads with the same pid reuse it.
        if (gdtInterstitialAd == null || gdtPid != pid) {
            gdtPid = pid
            gdtInterstitialAd = UnifiedInterstitialAD(activity, pid, object : UnifiedInterstitialADListener {
                override fun onNoAD(error: AdError?) {
                    Log.d("ad_interaction_gdt", "没有广告")
                    handleFailure(error?.errorCode ?: -1, error?.errorMsg ?: "gdt")
                }

                override fun onADReceive() {
                    Log.d("ad_interaction_gdt", "广告加载成功")
                    // If the activity is no longer alive, nothing further happens for this entry:
                    // no failure is reported and the chain does not advance.
                    if (gdtInterstitialAd != null && ActivityUtils.isActivityAlive(activity)) {
                        gdtInterstitialAd?.show()
                    }
                }

                override fun onADClosed() {
                    Log.d("ad_interaction_gdt", "广告关闭")
                    handleClose()
                }

                // Leaving the application is handled as a close, with the same reporting and
                // hiding as onADClosed.
                override fun onADLeftApplication() {
                    Log.d("ad_interaction_gdt", "onADLeftApplication")
                    handleClose()
                }

                override fun onADExposure() {
                    Log.d("ad_interaction_gdt", "广告曝光")
                    reportShow()
                }

                override fun onVideoCached() {
                    Log.d("ad_interaction_gdt", "广告缓存")
                }

                override fun onADOpened() {
                    Log.d("ad_interaction_gdt", "广告打开")
                }

                override fun onADClicked() {
                    Log.d("ad_interaction_gdt", "没有点击")
                    reportClick()
                }
            })
        }
        gdtInterstitialAd?.loadAD()

    }

    /**
     * Unlike the other two loaders, this one builds its own views inside interactionContainer and
     * adds its own close button after a delay.
     */
    private fun loadBdAd(appId: String, pid: String) {
        val skyDexFeedLoader = SkyDexFeedLoader(object : AdLoader.Callback2 {
            override fun <T : Any?> onAdLoaded(t: T, type: String?) {
                // Any exception in this block is only printed, so the chain does not advance and
                // listener gets no callback.
                try {
                    skyDexResponse = t as SkyDexFeedNetworkResponse?
                    skyDexResponse?.handleClick(container)
                    // The video branch inflates a layout; every other material type takes the
                    // image branch below.
                    if (skyDexResponse?.materialType == SkyDexFeedNetworkResponse.MaterialType.VIDEO) {
                        container?.visibility = View.VISIBLE
                        interactionContainer?.removeAllViews()
                        createVideoView()
                        Log.d("ad_interaction_bd", "video type")
                        skyNativeView?.setNativeItem(skyDexResponse)
                        skyNativeView?.render()
                        skyNativeView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                skyDexResponse?.reportExposure(interactionContainer)
                            }
                        })
                    } else {
                        val pic = skyDexResponse?.iconUrl
                        Log.d("ad_interaction_bd", "pic = ${pic}")
                        // A response without an icon URL counts as a failure, so the next entry is
                        // tried.
                        if (TextUtils.isEmpty(pic)) {
                            handleFailure(-1, "ad loaded bug no pic url")
                            return
                        }

                        container?.visibility = View.VISIBLE
                        // Views from an earlier attempt are removed before the new ones are added.
                        interactionContainer?.removeAllViews()

                        val imageView = createImageView().apply {
                            setOnClickListener {
                                reportClick()
                                skyDexResponse?.reportExposure(interactionContainer)
                            }
                        }

                        ImageLoader.loadUrl(activity, pic)
                            .into(imageView)

                        // The title is added after the image, so it is drawn on top of the image's
                        // lower edge.
                        createTitleView().text = skyDexResponse?.title
                    }

                    // After 500 ms the show is reported and the close button is added;
                    // addCloseButton reads the container's measured size at that moment.
                    container?.postDelayed(object : Runnable {
                        override fun run() {
                            activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    reportShow()
                                    addCloseButton().setOnClickListener {
                                        // The button removes itself before handleClose hides the
                                        // container, so a later showAd does not find a leftover
                                        // button.
                                        container?.removeView(it)
                                        handleClose()
                                        skyNativeView?.pause()
                                    }

                                }
                            })

                        }
                    }, 500)
                    // The flag is set at once, before the delayed show report.
                    isAdShowing = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onNoAd(adError: AdDataInfo.ADError) {
                Log.d("ad_interaction_bd", "没有广告")
                // A missing error message is replaced with "bd"; both this case and onAdError
                // advance to the next entry.
                handleFailure(adError.errorCode, adError.errorMsg ?: "bd")
            }

            override fun onAdError(adError: AdDataInfo.ADError) {
                Log.d("ad_interaction_bd", "加载失败")
                handleFailure(adError.errorCode, adError.errorMsg ?: "bd")
            }

            private fun createImageView(): ImageView{
                val imageView = ImageView(activity)
                imageView.setBackgroundColor(activity.resources.getColor(R.color.black))
                imageView.layoutParams = RelativeLayout.LayoutParams(config.width, config.height)
                interactionContainer?.addView(imageView)
                return imageView
            }

            // Example: config.height 1350 with a 30dp title height of 90 px at density 3 gives a
            // top margin of 1260, which puts the title in the image's bottom strip.
            private fun createTitleView(): TextView {
                val titleView = TextView(activity)
                titleView.setSingleLine(true)
                titleView.ellipsize = TextUtils.TruncateAt.END
                val titleHeight = ScreenUtils2.dpToPx(30f).toFloat()
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                titleView.setTextColor(activity.resources.getColor(R.color.white))
                titleView.setPadding(ScreenUtils2.dpToPx(15f), 0, ScreenUtils2.dpToPx(15f), 0)
                val layoutParams = RelativeLayout.LayoutParams(config.width, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.topMargin = (config.height - titleHeight).toInt()
                titleView.layoutParams = layoutParams
                interactionContainer?.addView(titleView)
                return titleView
            }

            private fun createVideoView() {
                val view = LayoutInflater.from(activity).inflate(R.layout.view_interaction_bd_videoview, null)
                view.layoutParams = RelativeLayout.LayoutParams(config.width, config.height)
                interactionContainer?.addView(view)

            }
        }, activity, appId, pid)

        skyDexFeedLoader.loadInBackground()
    }

    /**
     * Each failure advances thirdIndex and tries the next entry. When no entries remain, the
     * container is hidden, the flag is cleared and listener.onAdFailed is called once.
     */
    private fun handleFailure(code: Int, msg: String?) {
        Log.d("ad_interaction_failed", "third_id = ${thirdId} code=${code} msg=${msg}")
        thirdIndex ++
        if (thirdIndex < adDataInfo?.third_params?.size ?: 0) {
            loadThirdAd()
        } else {
            container?.visibility = View.GONE
            isAdShowing = false
            listener?.onAdFailed()
        }
    }

    private fun reportShow() {
        Log.d("ad_interaction_show", "third_id = ${thirdId}")
        // The anonymous HashMap subclass puts the pid in its init block, so the map always carries
        // exactly one pid entry.
        if (config.isReportEnabled) AdStatLog.reportAdWithExtras(config.sourceId, thirdId.toString(), null, "", object :
                HashMap<String, String>() {
            init {
                put("pid", currentThirdPid)
            }
        })
        // Marks the ad as showing whenever an SDK reports exposure, even after an earlier close.
        isAdShowing = true
    }

    private fun reportClick() {
        Log.d("ad_interaction_click", "third_id = ${thirdId}")
        // Unlike reportShow, this uses the reset-and-report call and leaves isAdShowing unchanged.
        if (config.isReportEnabled) AdStatLog.resetAndReportAdWithExtras(config.sourceId, thirdId.toString(), null, "", object : HashMap<String, String>() {
            init {
                put("pid", currentThirdPid)
            }
        })
    }

    /**
     * Runs in this order: report the display, notify the listener, clear the flag, hide the
     * container; this is shared by all three SDK paths.
     */
    private fun handleClose() {
        Log.d("ad_interaction_close", "third_id = ${thirdId}")
        if (config.isReportEnabled) AdStatLog.reportAdDisplay(config.sourceId, thirdId.toString(), null, "")
        listener?.onAdClosed()
        isAdShowing = false
        container?.visibility = View.GONE
    }

    /**
     * Example: a 1080x1920 screen, a 900x1350 inner container and a 40dp button of 120 px give a
     * top margin of 285 - 120 = 165 and a right margin of 90, so the button sits just above the
     * container's top-right corner. An unmeasured container has width and height 0, which moves
     * the button to the screen edge.
     */
    fun addCloseButton(): View {
        val rlWidth = interactionContainer?.width ?: 0
        val rlHeight = interactionContainer?.height ?: 0
        val screenWidth = ScreenUtils.getScreenWidth(activity)
        val screenHeight = ScreenUtils.getScreenHeight(activity)

        val btnSize = ScreenUtils2.dpToPx(40f)
        val btnPaddingRight = ScreenUtils2.dpToPx(0f)

        val closeButton = (LayoutInflater.from(activity).inflate(R.layout.view_interaction_close, null))
        val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.topMargin = (screenHeight - rlHeight) / 2 - btnSize
        layoutParams.rightMargin = (screenWidth - rlWidth) / 2 - btnPaddingRight
        closeButton.layoutParams = layoutParams

        container?.addView(closeButton)
        return closeButton
    }

    /**
     * Only hides the ad: neither listener callback runs and no report is sent.
     */
    fun hideAd() {
        isAdShowing = false
        container?.visibility = View.GONE
    }

    interface InteractionAdListener {
        fun onAdClosed()
        fun onAdFailed()
    }

    /**
     * Width and height are computed once, when the config is constructed, and cannot be changed
     * from outside.
     */
    class InteractionAdConfig() {
        val sourceId = "20"
        var isReportEnabled = true
            public set

        /**
         * 广告宽高
         */
        var width = 0
            private set
        var height = 0
            private set

        init {
            computeSize()
        }

        /**
         * Example: a default screen width of 1080 minus 60dp (180 px at density 3) gives a width
         * of 900 and a height of 900 * 3 / 2 = 1350.
         */
        private fun computeSize() {
            val padding = ScreenUtils2.dpToPx(60f)
            width = ScreenUtils.getDefaultScreenWidth() - padding
            val height = width * 1f * 3 / 2
            this.height = height.toInt()
        }
    }
}
