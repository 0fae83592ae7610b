package com.bokecc.dance.ads.view.recommend

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.ixdatia.datasdk.model.AdDataInfo

/**
 * 推荐流里的广告条目（item_ad_banner）：加载广告（自有或第三方），
 * 把已加载的广告数据整理成 AdDisplayInfo 交给子类展示，处理自有广告的点击。
 */
abstract class AdBaseHolder(val context: Context, parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ad_banner, parent, false)) {

    private var model: TDVideoModel? = null

    protected val videoModel: TDVideoModel?
        get() = model

    abstract fun bindAd(model: AdDataInfo, refresh: Boolean)

    abstract fun refresh()

    abstract fun bindDisplayInfo(displayInfo: AdDisplayInfo)

    fun setVideoModel(model: TDVideoModel) {
        this.model = model
    }

    fun getAdType(): String = ""

    /**
     * 加载广告，加载到的广告交给 bindAd。
     */
    fun loadAd(refresh: Boolean) {
        val current = model ?: return
        FeedAdLoader(context, current).loadAd(object : FeedAdLoader.AdLoadListener {
            override fun <T> onLoaded(data: T, dataInfo: AdDataInfo) {
                // 条目已换绑别的视频时丢掉结果
                if (model === current) bindAd(dataInfo, refresh)
            }

            override fun onFailed(data: AdDataInfo?, errorMsg: AdDataInfo.ADError?) {
                if (model === current) refresh()
            }
        })
    }

    /**
     * 广告数据已在 model 上时直接展示并上报曝光。
     * @return 是否已展示；false 时需要 loadAd
     */
    fun dispatchAd(ad: AdDataInfo?, refresh: Boolean): Boolean {
        val m = model ?: return false
        if (ad == null) return false
        val info: AdDisplayInfo = when {
            ad.current_third_id == 100 && m.ixdatiaAd != null -> {
                val own = m.ixdatiaAd
                AdReporter.reportExposure(own)
                AdDisplayInfo(TextFormatUtils.addApiHost(own.pic_url), own.title, own.describe,
                    TextFormatUtils.addApiHost(headUrl(own)), 100)
            }
            ad.current_third_id == 101 && m.adGDTVideoData != null -> {
                val gdt = m.adGDTVideoData
                AdDisplayInfo(AdStatLog.getGdtAdImageUrl(gdt), gdt.title, gdt.desc, gdt.iconUrl, 101)
            }
            ad.current_third_id == 103 && m.nativeResponse != null -> {
                val sky = m.nativeResponse
                sky.reportExposure(itemView)
                AdDisplayInfo(sky.imageUrl, sky.title, sky.description, sky.iconUrl, 103)
            }
            ad.current_third_id == 105 && m.ttFeedAd != null -> {
                val tt = m.ttFeedAd
                AdDisplayInfo(AdStatLog.getTTAdImageUrl(tt), tt.title, tt.description, tt.icon?.imageUrl, 105)
            }
            else -> return false
        }
        ad.ad_url = info.imageUrl
        ad.ad_title = info.title
        bindDisplayInfo(info)
        AdStatLog.reportAdWithUrl(getAdType(), info.type.toString(), ad, m.position, ad.ad_url, ad.ad_title)
        return true
    }

    /**
     * 自有广告（ad_source 1）的展示。
     */
    fun bindDefaultInfo() {
        val ad = model?.ad ?: return
        AdReporter.reportExposure(ad)
        bindDisplayInfo(AdDisplayInfo(TextFormatUtils.addApiHost(ad.pic_url), ad.title, ad.describe,
            TextFormatUtils.addApiHost(headUrl(ad)), 1))
    }

    /**
     * 记下第三方广告位的原始顺序，供轮播时重排。
     */
    fun prepareThirdParams(model: TDVideoModel?) {
        val ad = model?.ad ?: return
        if (ad.third_params_copy == null && ad.third_params != null) {
            ad.third_params_copy = ArrayList(ad.third_params)
        }
    }

    /**
     * 自有广告的点击：上报后打开落地页或唤起应用，唤起失败时打开落地页。
     */
    fun handleItemClick(view: View) {
        val m = model ?: return
        val ad = (if (m.ad?.current_third_id == 100) m.ixdatiaAd else null) ?: m.ad ?: return
        AdReporter.reportClick(ad, "")
        AdStatLog.resetAndReportAdWithUrl(getAdType(), "1", m.ad, m.position, "", "")
        val activity = CommonUtils.getActivity(context)
        if (ad.action == 3 && !TextUtils.isEmpty(ad.open_url)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(ad.open_url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(ad.target_url)) {
            IntentUtils.openWebViewWithTitle(activity, "", ad.target_url, "")
        }
    }

    private fun headUrl(ad: AdDataInfo): String? {
        val icon = ad.appinfo?.android?.icon
        return if (!TextUtils.isEmpty(icon)) icon else ad.head_url
    }
}
