/*
 * Shows one ad item in the tiny-video pager. bind() takes the bound model's third-party source
 * list, and loadNextThird() walks it through thirdIndex. requestAd() asks the SDK for one
 * draw-feed express ad and puts the rendered view into video_container. If there is no list, the
 * list runs out, the SDK returns nothing or the load errors, handleFailure() clears the container
 * and passes the model to the fallback listener. adShown and playEventSent keep the show report
 * and the start-play event to once per holder.
 */
package com.bokecc.dance.media.tinyvideo.adcoin

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.ads.manager.TTAdNativeProvider
import com.bokecc.dance.media.tinyvideo.TinyVideoItemHolder
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.rxbusevent.EventStartPlay
import com.bokecc.dance.serverlog.AdStatLog
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.ixdatia.datasdk.model.AdDataInfo

/**
 * slotId is passed to the ad stat reports. autoPlay decides whether the click and show reports are
 * sent at all.
 */
class AdVideoViewHolder(
    private val activity: Activity,
    containerView: View,
    private val adListener: AdFallbackListener?,
    val slotId: String = "14",
    val autoPlay: Boolean = false
) : TinyVideoItemHolder(containerView) {

    /**
     * Set from the bound model in bind(). It is not cleared in recycle().
     */
    private var thirdParams: List<AdDataInfo.Third>? = null

    /**
     * The index of the next entry to try. It moves forward before each request and goes back to 0
     * only in recycle().
     */
    private var thirdIndex = 0

    companion object {
        private const val TAG = "AdViewHolder"
    }

    private var adNative: TTAdNative? = null

    /**
     * Becomes true after the first show report while autoPlay is on. It is a public var, so code
     * outside can reset it.
     */
    var adShown = false
    /**
     * Set by reportStartPlay(). Other classes can read it but not write it.
     */
    var playEventSent = false
        private set

    interface AdFallbackListener {
        fun onFallback(model: TDVideoModel)
    }

    override fun bind(videoModel: TDVideoModel, position: Int) {
        super.bind(videoModel, position)

        // If the base holder holds no model after binding, nothing is loaded and no fallback is
        // sent.
        if (model == null) return

        AppLogger.debug("mVideoinfo" + model?.ad)

        // A null or empty third_params list goes straight to handleFailure(), so the fallback
        // fires at once.
        model?.ad?.third_params?.takeIf { it.isNotEmpty() }?.let {
            thirdParams = it
            loadNextThird()
        } ?: run {
            handleFailure()
        }
    }

    // Walks through the third-party sources in order; only source 105 is requested
    private fun loadNextThird() {

        AppLogger.debug("mVideoinfo" + model?.ad)

        // The list is used up; for example, with 2 entries, a call at thirdIndex 2 fails. Each
        // call moves the index forward, so recursion goes at most list size deep.
        if (thirdIndex >= (thirdParams?.size ?: 0)) {
            handleFailure()
            return
        }
        // A null entry has a null third_id and is skipped by the else branch.
        val third = thirdParams?.get(thirdIndex)
        thirdIndex++

        when (third?.third_id) {
            105 -> requestAd(third.pid)
            else -> loadNextThird()
        }
    }

    private fun requestAd(pid: String) {

        AppLogger.debug("mVideoinfo" + model?.ad)

        // Writes the requested pid back into the model's ad, so the later stat reports, which pass
        // model?.ad, carry this pid.
        model?.ad?.pid = pid

        // Asks for an express view of the full screen width and height, converted from screen
        // pixels with pxToDp. Only one ad is requested.
        val adSlot = AdSlot.Builder()
            .setCodeId(pid)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(
                ScreenUtils2.pxToDp(
                    itemView.context,
                    ScreenUtils.getScreenWidth(itemView.context).toFloat()
                ).toFloat(), ScreenUtils2.pxToDp(
                    itemView.context,
                    ScreenUtils.getScreenHeight(itemView.context).toFloat()
                ).toFloat()
            )
            .setAdCount(1)
            .build()

        // Created on first use and reused for every later request by this holder.
        if (adNative == null) {
            adNative = TTAdNativeProvider.getInstance()
                .createAdNativeOrFallback(activity)
        }

        adNative?.loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
                AppLogger.debug("onNativeExpressAdLoad")
                if (!list.isNullOrEmpty()) {
                    // Only the first returned ad is used.
                    val txAd = list[0]

                    // tx广告的回调接口目前都是空实现。
                    txAd.setVideoAdListener(object : TTNativeExpressAd.ExpressVideoAdListener {
                        override fun onVideoAdStartPlay() {
                        }

                        override fun onVideoAdPaused() {
                        }

                        override fun onVideoAdContinuePlay() {
                        }

                        override fun onProgressUpdate(current: Long, duration: Long) {
                        }

                        override fun onVideoAdComplete() {
                        }

                        override fun onClickRetry() {
                        }

                        override fun onVideoError(errCode: Int, extraCode: Int) {
                        }

                        override fun onVideoLoad() {
                        }
                    })
                    txAd.setCanInterruptVideoPlay(true)
                    txAd.setExpressInteractionListener(object :
                        TTNativeExpressAd.ExpressAdInteractionListener {

                        override fun onAdClicked(view: View?, type: Int) {
                            if (autoPlay) {
                                // model!! throws if the holder has lost its model by the time of
                                // the click.
                                AdStatLog.resetAndReportAdWithUrl(slotId, "105", model?.ad, model!!.position, "", "")
                            }
                        }

                        override fun onAdShow(view: View?, type: Int) {
                            // The show report goes out at most once. reportStartPlay() runs on
                            // every show but posts only once.
                            if (autoPlay && !adShown) {
                                AdStatLog.reportAdWithUrl(slotId, "", model?.ad, model!!.position, "", "")
                                adShown = true
                            }
                            reportStartPlay()
                        }

                        override fun onRenderSuccess(v: View?, p1: Float, p2: Float) {
                            AppLogger.debug("onRenderSuccess,渲染成功")
                            // 渲染成功后展示
                            txAd.expressAdView?.apply {
                                itemView.findViewById<FrameLayout>(R.id.video_container).removeAllViews()
                                itemView.findViewById<FrameLayout>(R.id.video_container).addView(txAd.expressAdView)
                            }
                        }

                        override fun onRenderFail(view: View?, p1: String?, p2: Int) {
                            AppLogger.debug("onRenderFail,渲染失败,p1:$p1$p2")
                        }
                    })
                    txAd.render()

                } else {
                    // A null or empty result counts as failure, just like an error.
                    handleFailure()
                }
            }

            override fun onError(p1: Int, p2: String?) {
                // An error ends the chain here; the remaining entries are not tried.
                handleFailure()
                AppLogger.debug("$p1$p2, pid:$pid")
            }
        })
    }

    private fun reportStartPlay() {
        if (!playEventSent) {
            model?.let { RxBus.getInstance().post(EventStartPlay(it)) }
        }
        // The flag is set even when model is null, so in that case no event is ever posted by
        // later calls.
        playEventSent = true
    }

    // 所有渠道均失败，结束
    private fun handleFailure() {
        AppLogger.debug("onFailed")
        // Clears any ad view left over before asking the listener to replace the item. If model is
        // null, no fallback is sent.
        itemView.findViewById<FrameLayout>(R.id.video_container).removeAllViews()
        model?.let { adListener?.onFallback(it) }
    }

    override fun recycle() {
        // Only the index is reset; thirdParams, adShown and playEventSent keep their values.
        thirdIndex = 0
    }
}
