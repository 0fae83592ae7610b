/*
 * Fetches an ad for the bubble at the bottom of the dance play page, loads it through the
 * third-party ad loader, shows the bubble with a slide-in for five seconds, and reports exposure
 * and close events. Construction already binds the close button and requests the ad; the caller
 * then calls loadAd, whose onLoaded fills the title and logo and shows the bubble, then notifies
 * BubbleAdListener. videoModel holds the fetched ad and is shared by binding, reporting and the
 * close handler. cancelled lets the caller drop a load result that arrives late, and both
 * hideBubble and the delayed hideRunnable end with the container GONE.
 */
package com.bokecc.fitness

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.R
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.AdImageWrapper
import com.bokecc.dance.ads.view.AdLogoProvider
import com.bokecc.dance.ads.view.ContextHolder
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.FitAdDataInfo
import kotlinx.android.extensions.LayoutContainer

/**
 * 跳舞播放页面底部信息流广告泡泡，支持三方广告
 *
 */
@Suppress("NAME_SHADOWING")
class FitnessPlayBubbleAdController
/**
 * @param container 信息流布局
 */
constructor(private val context: Context, private val container: ViewGroup) : LayoutContainer {
    // Configured in init as enabled, with placeholder "26".
    private val adLoader: AdImageWrapper // 广告加载
    private val adView: ContextHolder
    private val tag = "FitnessPlayBubbleAdController"
    private val videoModel = TDVideoModel()
    // Set when a fetch returns an ad and cleared as soon as hideBubble starts its exit animation.
    private var currentAd: AdDataInfo? = null // 当前广告
    private var adBubbleView: View? = null // 广告气泡view
    // 气泡广告展示时长
    var showTimeSec: Int = 0
        private set
    // 控制中断广告
    var cancelled = false
    // The container itself, so showing and hiding toggle the whole container.
    private var bubbleLayout: ViewGroup = container
    private var viewCache: SparseArray<View>? = null
    // One shared Runnable instance, so removeCallbacks can cancel exactly the hide that was
    // posted.
    private val hideRunnable = Runnable { hideBubble() }
    override val containerView: ViewGroup
        get() = container

    var text: String = " "

    private var listener: BubbleAdListener? = null

    interface BubbleAdListener {
        /**
         * 广告信息准备完毕
         */
        fun onAdReady()
    }

    init {
        val config = AdImageWrapper.AdViewConfig()
        config.isEnabled = true
        config.placeholder = "26"
        adLoader = AdImageWrapper(context, config)
        adView = ContextHolder(context)

        // Needs the container to already hold iv_pop_close as an ImageView, since the cast runs
        // during construction.
        bindCloseButton()
        fetchFitnessAd()
    }

    fun setBubbleAdListener(listener: BubbleAdListener?) {
        this.listener = listener
    }

    // Looks in the cache first, then in containerView; an id that is not found returns null and is
    // not cached, so the search repeats on the next call.
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = containerView?.findViewById(id) ?: return null
            viewCache!!.put(id, view)
        }
        return view
    }

    /**
     * 绑定关闭按钮点击
     */
    private fun bindCloseButton() {
        // Hides first, then reports the close at position "26" using the ad in videoModel; nothing
        // is reported if no ad was fetched.
        val closeView = findViewCached(R.id.iv_pop_close) as ImageView
        closeView.setOnClickListener {
            hideBubble()
            val ad = videoModel.ad
            ad?.let {
                // 广告上报
                AdStatLog.reportAdEvent(
                    "26",
                    it.current_third_id.toString() + "",
                    ad,
                    "0",
                    ad.ad_url,
                    ad.ad_title
                )
            }
        }
    }

    /**
     * 获取广告数据
     */
    fun fetchFitnessAd() {
        AppLogger.info(tag, " getFitnessFeedAd")
        showTimeSec = 0
        // A null ad or a failed request both hide the bubble; a null ad leaves any earlier ad in
        // videoModel in place.
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getFitnessAd(3), object : SimpleResponseCallback<FitAdDataInfo?>() {
            public override fun onSuccess(data: FitAdDataInfo?, responseInfo: ResponseInfo?) {
                val ad = data?.ad
                showTimeSec = data?.show_time?.toInt()!!
                if (ad != null) {
                    this@FitnessPlayBubbleAdController.currentAd = ad
                    // The ad is stored in both fields of videoModel, which the loader's bind calls
                    // receive.
                    videoModel.ad = ad
                    videoModel.ixdatiaAd = ad
                } else {
                    // 无广告
                    hideBubble()
                }
            }

            public override fun onFailure(s: String?, errorNum: Int) {
                hideBubble()
            }
        })
    }

    /**
     * 显示气泡动画
     */
    fun showBubble() {
        bubbleLayout.visibility = View.VISIBLE
        val animation = android.view.animation.AnimationUtils.loadAnimation(
            context, R.anim.anim_left_in
        )
        bubbleLayout.startAnimation(animation)
        // Auto-hides after 5 s unless cancelHide removes this callback first.
        bubbleLayout.postDelayed(hideRunnable, 5000)
    }

    /**
     * 隐藏气泡动画
     */
    fun hideBubble() {
        // A hidden bubble is left as is, and currentAd is not cleared; visibility becomes GONE
        // only when the exit animation ends.
        if (bubbleLayout.visibility == View.VISIBLE) {
            bubbleLayout.removeCallbacks(hideRunnable)
            val animation = android.view.animation.AnimationUtils.loadAnimation(
                context, R.anim.anim_left_out
            )
            animation?.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
                override fun onAnimationStart(animation: android.view.animation.Animation?) {

                }

                override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                    bubbleLayout.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: android.view.animation.Animation?) {

                }

            })
            bubbleLayout.startAnimation(animation)
            currentAd = null
        }
    }

    /**
     * 加载广告
     */
    fun loadAd() {
        // Resets cancelled so that a previous cancellation does not block this load.
        cancelled = false
        adLoader.bindThirdListener(videoModel, object : FeedAdLoader.AdLoadListener {
            override fun <T> onLoaded(view: T, dataInfo: AdDataInfo): Unit {
                AppLogger.info(tag, " onLoaded  ")
                if (cancelled) {
                    return
                }
                // onAdReady is still called when showBubbleAd decides not to show, for example
                // when current_third_id is 0.
                showBubbleAd()
                listener?.onAdReady()
            }

            override fun onFailed(dataInfo: AdDataInfo?, error: AdDataInfo.ADError) {
                Log.d(tag, error.errorMsg)
                hideBubble()
            }
        })
    }

    /**
     * 展示气泡广告
     */
    private fun showBubbleAd() {
        val ad = videoModel.ad
        // Shows only when an ad exists, it has a nonzero third-party id and the app-wide clear-ad
        // flag is off.
        if (ad != null && ad.current_third_id != 0 && !GlobalApplication.getGlobalApp().isClearAd) {
            val thirdKit = adLoader.bindAd(videoModel, findViewCached(R.id.rl_ad_bubble) as RelativeLayout)

            adBubbleView = thirdKit
            val res = AdLogoProvider(context).getLogoResource(ad.current_third_id)
            (findViewCached(R.id.iv_ad_label) as ImageView).setImageResource(res)
            // A non-empty ad_title_creative wins over ad_title: title "A" with creative "" shows
            // "A", and with creative "B" shows "B"; if both are null the text is empty.
            var text: String = ""
            if (ad.ad_title != null) {
                text = ad.ad_title
            }
            if (ad.ad_title_creative != null && !TextUtils.isEmpty(ad.ad_title_creative)) {
                text = ad.ad_title_creative
            }
            (findViewCached(R.id.tv_title) as TextView).text = text
            showBubble()
            // Runs after showBubble has set the container VISIBLE, so the visibility check in
            // reportExposure passes.
            reportExposure()
        }
    }

    /**
     * 上报广告显示
     */
    fun reportExposure() {
        // Calls made while the bubble is hidden send no report.
        if (bubbleLayout.visibility != View.VISIBLE) {
            return
        }
        val ad = videoModel.ad
        // 广告上报
        if (ad != null) {
            AdStatLog.reportAdWithUrl(
                "",
                ad.current_third_id.toString() + "",
                ad,
                "",
                ad.ad_url,
                ad.ad_title
            )
        }
    }

    /**
     * 取消隐藏
     */
    fun cancelHide() {
        // The bubble then stays visible until hideBubble or the close button hides it.
        bubbleLayout.removeCallbacks(hideRunnable)
    }
}
