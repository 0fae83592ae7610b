/*
 * Receives the result of a feed ad load and binds the ad into a video item's ad container. When
 * immediate is true, the ad is bound at once, playback is reset and the carousel is started.
 * Otherwise the current ad fades out, the new one is bound once the fade-out ends, and then it
 * fades in. Load failures are only logged.
 */
package com.bokecc.dance.media.video

import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import com.bokecc.basic.utils.AppLogger
import com.bokecc.dance.R
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.TDNativeAdContainer
import com.bokecc.dance.models.AdLocalModel
import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.datasdk.model.AdDataInfo

class AdLoadCallback(
        private val model: TDVideoModel,
        private val holder: VideoViewHolder,
        private val immediate: Boolean  // 是否立即展示
) : FeedAdLoader.AdLoadListener {

    override fun <T> onLoaded(o: T, info: AdDataInfo) {
        // The container is shown on every successful load, before either branch runs.
        holder.itemView.findViewById<TDNativeAdContainer>(R.id.td_ad_root_container).visibility = View.VISIBLE
        var adLocalModel: AdLocalModel? = null
        if (immediate) {    // 立即展示
            // An ad shown immediately takes carousel slot 1. Later slots are set by
            // CarouselTimerListener.
            model.ad?.wheel_loop_index = 1
            // bindNativeAd returns a view. Its tag goes to bindAd if it is an AdLocalModel;
            // otherwise bindAd receives null.
            adLocalModel = holder.getAdView()?.bindNativeAd(model, holder.itemView.findViewById(R.id.td_ad_root_container))?.tag as? AdLocalModel
            holder.resetPlayback()
            holder.bindAd(model, adLocalModel)    // 绑定广告
            holder.startCarousel()
        } else {
            // 更新下一张时的动画
            holder.loadAnimation(R.anim.alpha_out).setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationEnd(animation: Animation) {
                    // The ad is bound only after the fade-out ends, so the old ad stays on screen
                    // until it has fully faded.
                    adLocalModel = holder.getAdView()?.bindNativeAd(model, holder.itemView.findViewById(R.id.td_ad_root_container))?.tag as? AdLocalModel
                    holder.loadAnimation(R.anim.alpha_in).setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}

                        override fun onAnimationEnd(animation: Animation) {
                            // The close button appears only after the fade-in has finished.
                            holder.itemView.findViewById<ImageView>(R.id.iv_immersion_ad_close).visibility = View.VISIBLE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    holder.bindAd(model, adLocalModel)    // 绑定广告
                }

                override fun onAnimationStart(animation: Animation) {

                }
            })
        }
    }

    override fun onFailed(info: AdDataInfo, error: AdDataInfo.ADError?) {
        AppLogger.debug("error:${error?.errorMsg}")
    }

}
