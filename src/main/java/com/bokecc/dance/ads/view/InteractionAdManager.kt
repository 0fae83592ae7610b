package com.bokecc.dance.ads.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.callback.AdVideoCallback
import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.datasdk.model.AdDataInfo

/**
 * 贴片广告：按广告数据（自有广告或第三方广告位）加载一条信息流广告，放进容器里展示。
 * fitMode 时是“在家跳”页的贴片，广告类型记为 "29"，否则为 "37"。
 */
class InteractionAdManager(private val activity: Activity, private val fitMode: Boolean) {

    interface InteractionAdListener {
        /** 所有第三方广告位都没有给出广告 */
        fun onAllThirdFailed()

        /** 用户关闭了广告 */
        fun onAdClose()

        /** 加载失败，currentThirdPid 是最后一个请求的广告位 */
        fun onAdError(error: Int, currentThirdPid: String)
    }

    private var container: ViewGroup? = null
    private var adView: AdHomeFeedView? = null

    fun bindAd(ad: AdDataInfo, container: ViewGroup, listener: InteractionAdListener) {
        this.container = container
        val model = TDVideoModel()
        model.item_type = 7
        model.ad = ad
        FeedAdLoader(activity, model).loadAd(object : FeedAdLoader.AdLoadListener {
            override fun <T> onLoaded(data: T, dataInfo: AdDataInfo) {
                if (this@InteractionAdManager.container !== container) return
                val view = adView ?: AdHomeFeedView(activity).also { adView = it }
                view.adType = if (fitMode) "29" else "37"
                view.setCloseListener(object : AdVideoCallback {
                    override fun onAdVideoClick(model: TDVideoModel) {}

                    override fun onAdVideoClose(model: TDVideoModel) {
                        hideAd()
                        listener.onAdClose()
                    }
                })
                view.setVideoinfo(model)
                if (view.parent !== container) {
                    (view.parent as? ViewGroup)?.removeView(view)
                    container.removeAllViews()
                    container.addView(view)
                }
                container.visibility = View.VISIBLE
            }

            override fun onFailed(data: AdDataInfo?, errorMsg: AdDataInfo.ADError?) {
                listener.onAdError(errorMsg?.errorCode ?: -1, data?.pid ?: "")
                if (!data?.third_params.isNullOrEmpty()) {
                    listener.onAllThirdFailed()
                }
            }
        })
    }

    fun hideAd() {
        container?.removeAllViews()
        container?.visibility = View.GONE
        container = null
    }
}
