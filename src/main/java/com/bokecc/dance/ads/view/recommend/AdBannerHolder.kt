/*
 * A RecyclerView holder for a banner-style feed ad: a 2:1 image beside a side column whose width
 * is 34% of the screen. bindModel stores the model and tries dispatchAd with the ad already on it,
 * calls loadAd when that returns false, and then prepares third-party parameters. bindAd stores
 * the ad it receives and either binds default info (ad_source 1) or dispatches it. bindDisplayInfo
 * fills the views and picks a label per ad type. Type 101 moves the banner into a
 * NativeAdContainer and binds GDT native data. refresh clears everything before reuse.
 */
package com.bokecc.dance.ads.view.recommend

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bokecc.dance.views.CircleImageView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError
import com.ixdatia.datasdk.model.AdDataInfo

class AdBannerHolder : AdBaseHolder {

    companion object {
        /**
         * Used by AdFeedController for the Banner mode view type.
         */
        fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return AdBannerHolder(parent.context, parent)
        }
    }

    //banner类型，第三方返回及告知的广告数据展示
    private var bannerContainer: RelativeLayout? = null//广告容器
    private var avatarContainer: RelativeLayout? = null//头像容器
    private var bannerImage: ImageView? = null//banner图
    private var bigBannerDesc: TextView? = null//广告描述
    private var adTitle: TextView? = null//广告标题
    private var avatarImage: CircleImageView? = null//21：9图标
    private var actionText21: TextView? = null//21：9的活动文字
    private var actionBanner: TextView? = null//banner的活动文字
    private var labelImage: ImageView? = null//底部标签图标

    /**
     * Placeholder sizes. Both are recomputed from the screen width in the constructor.
     */
    private var imageWidth = 653
    private var sideWidth = 367

    constructor(context: Context, parent: ViewGroup) : super(context, parent) {

        bindViews()

        // Example: a 1080px-wide screen gives sideWidth 367. If 20dp is 60px, imageWidth is
        // 1080-367-60 = 653, and both columns are 326px tall.
        sideWidth = (ScreenUtils.getScreenWidth(context) * 1.0 * 0.34).toInt()
        imageWidth = ScreenUtils.getScreenWidth(context) - sideWidth - ScreenUtils2.dpToPx(context, 20f)
        avatarContainer?.layoutParams?.width = sideWidth
        avatarContainer?.layoutParams?.height = imageWidth / 2
        bannerImage?.layoutParams?.width = imageWidth
        bannerImage?.layoutParams?.height = imageWidth / 2
    }

    /**
     * Must run before the sizing in the constructor, which reads these fields.
     */
    fun bindViews(){
        bannerContainer	=  itemView.findViewById(R.id.rl_banner_container)
        avatarContainer	=  itemView.findViewById(R.id.rl_banner_ad_avatar_container)
        bannerImage	=  itemView.findViewById(R.id.ivBannerImageView)
        bigBannerDesc	=  itemView.findViewById(R.id.tv_big_banner_des)
        adTitle	=  itemView.findViewById(R.id.tv_ad_banner_title)
        avatarImage	=  itemView.findViewById(R.id.iv_banner_21_avatar)
        actionText21	=  itemView.findViewById(R.id.tv_banner_21_action)
        actionBanner	=  itemView.findViewById(R.id.tv_action_banner)
        labelImage	=  itemView.findViewById(com.ixdatia.fitness.R.id.iv_bottom_label)
    }

    override fun bindAd(model: AdDataInfo, refresh: Boolean) {
        // The ad is stored on the model before the branch, so both paths see it.
        videoModel?.ad = model
        if (model.ad_source == 1){
            bindDefaultInfo()
        }else {
            dispatchAd(model, refresh)
        }
    }

    /**
     * Resets images, texts and click handling so a recycled row never shows the previous ad while
     * new data loads.
     */
    override fun refresh() {
        bannerImage?.setImageResource(R.drawable.defaut_pic)
        avatarImage?.setImageResource(R.drawable.default_round_head)
        labelImage?.setImageResource(0)
        adTitle?.text = ""
        bigBannerDesc?.text = ""
        itemView.setOnClickListener(null)
    }

    fun bindModel(model: TDVideoModel){
        setVideoModel(model)
        if (!dispatchAd(model.ad, false)){
            loadAd(false)
        }
        prepareThirdParams(videoModel)
    }

    /**
     * Only non-empty fields overwrite the views. The description is made visible when present but
     * is never hidden here, so it keeps its previous visibility when empty.
     */
    override fun bindDisplayInfo(displayInfo: AdDisplayInfo) {
        if (!TextUtils.isEmpty(displayInfo.imageUrl)) {
            ImageLoader.loadUrl(context as Activity, displayInfo.imageUrl).into(bannerImage)
        }
        if (!TextUtils.isEmpty(displayInfo.iconUrl)) {
            ImageLoader.loadUrl(context as Activity, displayInfo.iconUrl).into(avatarImage)
        }

        if (!TextUtils.isEmpty(displayInfo.desc)){
            bigBannerDesc?.visibility = View.VISIBLE
            bigBannerDesc?.text = displayInfo.desc
        }
        if (!TextUtils.isEmpty(displayInfo.title)){
            adTitle?.text = displayInfo.title
        }
        // Every type gets the touch tracker and the item click handler. Type 101 then removes the
        // click handler, leaving clicks to the GDT SDK.
        AdReporter.bindTouchTracker(itemView)
        itemView.setOnClickListener {
            handleItemClick(it)
        }
        Log.d("song_new_banner","thirdid = ${displayInfo.type}")
        // Example: type 105 shows the tt logo, type 103 the bd logo, and any unlisted type clears
        // the label.
        when(displayInfo.type){
            101 -> {
                labelImage?.setImageResource(0)
                itemView.setOnClickListener(null)
                // a recycled item's banner already sits in the container made at its first bind: reused
                val adContainer = bannerContainer?.parent as? NativeAdContainer ?: NativeAdContainer(context)

                // On the first bind, the banner is swapped out of its parent for the new
                // NativeAdContainer at the same index with the same layout params, and the banner
                // goes inside it. If bannerContainer is null, the cast throws and the exception is
                // caught.
                try {
                    val parent = bannerContainer?.parent as ViewGroup
                    if (parent !== adContainer) {
                        val index = parent.indexOfChild(bannerContainer)
                        val params = bannerContainer?.layoutParams
                        parent.removeView(bannerContainer)
                        adContainer?.addView(bannerContainer)
                        parent.addView(adContainer, index, params)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                bindGdtNativeAd(videoModel?.adGDTVideoData, adContainer)
            }
            103 -> labelImage?.setImageResource(R.drawable.logo_ad_bd)
            105 -> labelImage?.setImageResource(R.drawable.logo_ad_tt)
            else -> {
                labelImage?.setImageResource(0)
            }
        }
    }

    /**
     * 绑定广点通广告
     */
    private fun bindGdtNativeAd(adData: NativeUnifiedADData?, adContainer: NativeAdContainer) {
        // Only the banner container is registered as clickable with the SDK.
        val clickableViews = ArrayList<View>()
        bannerContainer?.let { clickableViews.add(it) }

        /**
         * 将广告和广告容器绑定,点击后会唤起广告落地页
         */

        val gdtLayout = FrameLayout.LayoutParams(0,0)
        adData?.bindAdToView(context, adContainer, gdtLayout, clickableViews)

        /**
         *  NativeADEventListener 广告生命周期事件监听器
         */
        adData?.setNativeAdEventListener(object : NativeADEventListener {
            // Exposure, error and status events are ignored. Only clicks are reported from this
            // listener.
            override fun onADExposed() {

            }

            override fun onADClicked() {
                // Reports the click as third-party type "101", using the image URL and title taken
                // from the GDT data.
                AdStatLog.resetAndReportAdWithUrl(getAdType(), "101", videoModel?.ad, videoModel?.position, AdStatLog.getGdtAdImageUrl(adData), AdStatLog.getGdtAdTitle(adData))
            }

            override fun onADError(p0: AdError?) {

            }

            override fun onADStatusChanged() {

            }
        })


    }
}
