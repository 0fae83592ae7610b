/*
 * Shows a pause-screen ad inside a TDNativeAdContainer. Construction builds an AdImageWrapper,
 * records the screen's long and short sides, and requests ad data through loadAd, which stores it
 * in videoModel. bindAd only binds once that data has arrived; until then it repeats the request
 * and returns. On a third-party load, the native ad is bound into the container, which is then
 * shown or hidden, an exposure is reported, and the close button is wired. The paused flag, hideAd
 * and updateLayout are driven from outside, and all of them act on the most recently bound
 * container.
 */
package com.bokecc.dance.ads.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.models.AdLocalModel
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.AppAdModel
import com.ixdatia.fitness.R

class AdVideoPauseWrapper(val context: Context, adContainer: TDNativeAdContainer, val adParams: AdImageWrapper.AdViewConfig) {
    var adContainer = adContainer
        private set
    val tag = "AdVideoPauseWrapper"
    private var pauseAdView: AdImageWrapper? = null
    /**
     * Read by the load callback: if it is true when a third-party ad arrives, that ad is dropped
     * and the flag is cleared, so setting it suppresses one pending result.
     */
    var paused = false
    /**
     * Stays null until loadAd succeeds. The !! uses in bindAd rely on the null check at its start.
     */
    private var videoModel: TDVideoModel? = null
    private var maxSize = 0
    private var minSize = 0
    init {
        pauseAdView = AdImageWrapper(context, adParams)
        val width = ScreenUtils.getScreenWidth(context)
        val height = ScreenUtils.getScreenHeight(context)
        // Stores the long and short screen sides regardless of the orientation at construction, so
        // updateLayout can size for either orientation.
        maxSize = Math.max(width, height)
        minSize = Math.min(width, height)
        loadAd()
    }

    fun bindAd(adContainer: TDNativeAdContainer) {
        // Without ad data there is nothing to bind, so this only re-requests. A later bindAd call
        // is needed to actually show anything.
        if (videoModel == null) {
            loadAd()
            return
        }
        // Replaces the container that the callbacks, hideAd and updateLayout operate on.
        this.adContainer = adContainer
        pauseAdView?.bindThirdListener(videoModel!!, object : FeedAdLoader.AdLoadListener {
            override fun <T> onLoaded(result: T, info: AdDataInfo) {
                if(paused){
                    paused = false
                    AppLogger.debug("视频开始播放了，不显示广告")
                    return
                }
                val adLayout = pauseAdView?.bindNativeAd(videoModel!!, this@AdVideoPauseWrapper.adContainer)
                val localModel = adLayout?.tag as? AdLocalModel
                AppLogger.debug(tag, "thirdId = ${localModel?.thirdId}" + "" + localModel?.pic)
                // Hides the ad when it has no picture and material type 0. If localModel is null,
                // the type comparison is false, so the ad is not hidden here.
                if (TextUtils.isEmpty(localModel?.pic) && localModel?.meterialType == 0) {
                    hideAd()
                    return
                }
                // The container becomes visible before the image load starts. The close button and
                // label fade in 500 ms later.
                showAdContainer()
                if (localModel?.pic != null) {
                    val imageView = this@AdVideoPauseWrapper.adContainer.findViewById<ImageView>(R.id.iv_ad)
                    ImageLoader.loadUrlFromContext(context, localModel.pic).scaleType(3).into(imageView)
                }
                // Reports the exposure once per successful, unpaused load.
                AdStatLog.reportAdWithUrl(adParams.placeholder,videoModel!!.ad.current_third_id.toString() + "", videoModel!!.ad, "", videoModel!!.ad.ad_url, videoModel!!.ad.ad_title)
                // The close button hides the ad and reports a close event for the same ad and
                // position.
                this@AdVideoPauseWrapper.adContainer.findViewById<View>(R.id.ll_pause_ad_close).setOnClickListener {
                    hideAd()
                    AdStatLog.reportAdEvent(adParams.placeholder,videoModel!!.ad.current_third_id.toString() + "", videoModel!!.ad, videoModel!!.position, videoModel!!.ad.ad_url, videoModel!!.ad.ad_title)
                }
            }

            override fun onFailed(info: AdDataInfo, error: AdDataInfo.ADError) {
                hideAd()
            }
        })
        // When the config is clickable, a tap on the container is intercepted and hides the ad.
        if(adParams.clickable){
            pauseAdView?.setInterceptClick(adContainer, View.OnClickListener {
                hideAd()
            })
        }
    }

    fun hideAd() {
        (context as Activity).runOnUiThread(Runnable {
            adContainer.visibility = View.GONE
            // Resetting the alpha to 0 means the next showAdContainer fades these back in after
            // its delay instead of showing them at once.
            adContainer.findViewById<LinearLayout>(com.bokecc.dance.R.id.ll_pause_ad_close).alpha = 0f
            adContainer.findViewById<LinearLayout>(com.bokecc.dance.R.id.ll_pause_ad_label).alpha = 0f
        })
    }

    private fun showAdContainer() {
        adContainer.visibility = View.VISIBLE
        adContainer.postDelayed(object : Runnable {
            override fun run() {
                adContainer.findViewById<LinearLayout>(com.bokecc.dance.R.id.ll_pause_ad_close).alpha = 1f
                adContainer.findViewById<LinearLayout>(com.bokecc.dance.R.id.ll_pause_ad_label).alpha = 1f
            }
        }, 500)
    }

    /**
     * Makes the container half a screen side wide with a 16:9 height. Example: minSize 1080 and
     * parentHeight 800 give width 540, height 303 and topMargin (800-303)/2 = 248, which centres
     * the ad in the parent.
     */
    fun updateLayout(fullScreen: Boolean, parentHeight: Int) {
        val lp = adContainer.layoutParams
        val p = if (lp is ViewGroup.MarginLayoutParams) {
            lp
        } else {
            null
        }
        // Only MarginLayoutParams can carry the top margin. With any other params nothing is
        // changed.
        p?.let {
            val closeLp = adContainer.findViewById<View>(com.bokecc.dance.R.id.iv_pause_ad_close)?.layoutParams
            var closeSize = ScreenUtils2.dpToPx(context, 15f)
            if (fullScreen) {
                if (parentHeight > 0) {
                    p.width = (minSize * 1.0f / 2).toInt()
                    p.topMargin = (parentHeight - (p.width * 1.0f * 9 / 16).toInt()) / 2
                } else {
                    // Fullscreen with no parent height uses half the long side and centres on the
                    // short side. For 1920x1080 that is width 960, height 540 and topMargin 270,
                    // with a larger close icon.
                    p.width = (maxSize * 1.0f / 2).toInt()
                    p.topMargin = (minSize - (p.width * 1.0f * 9 / 16).toInt()) / 2
                    closeSize = ScreenUtils2.dpToPx(context, 20f)
                }
            } else {
                if (parentHeight > 0) {
                    p.width = (minSize * 1.0f / 2).toInt()
                    p.topMargin = (parentHeight - (p.width * 1.0f * 9 / 16).toInt()) / 2
                } else {
                    p.width = (minSize * 1.0f / 2).toInt()
                    // With no parent height in portrait, the ad is pinned 65dp from the top
                    // instead of being centred.
                    p.topMargin = ScreenUtils2.dpToPx(context, 65f)
                }
            }
            p.height = (p.width * 1.0f * 9 / 16).toInt()
            adContainer.layoutParams = p
            closeLp?.width = closeSize
            closeLp?.height = closeSize
            adContainer.findViewById<View>(com.bokecc.dance.R.id.iv_pause_ad_close)?.layoutParams = closeLp
        }
    }

    private fun loadAd(){
        // With an empty label no request is made, videoModel stays null, and every bindAd call
        // ends here.
        if(TextUtils.isEmpty(adParams.label)){
            return
        }
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getBasicService2().getAppAd(adParams.label
            ),
            object : SimpleResponseCallback<AppAdModel?>() {
                override fun onSuccess(t: AppAdModel?, info: ResponseCallback.ResponseInfo?) {
                    // Each success wraps the ad in a new TDVideoModel and replaces any earlier
                    // one. A response without an ad hides the container.
                    if (t?.ad != null) {
                        videoModel = TDVideoModel()
                        videoModel?.ad = t.ad.ad
                    } else {
                        hideAd()
                    }
                }

                override fun onFailure(responseThrowable: String?, code: Int) {
                    hideAd()
                }
            }
        )
    }
}
