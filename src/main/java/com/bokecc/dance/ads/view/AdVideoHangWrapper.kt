/*
 * Shows a hanging ad slot. Construction binds the child views and then requests an ad group for
 * the configured label. If the first ad is unified, one banner is loaded into the third-party
 * banner container. Otherwise each ad is loaded through FeedAdLoader, and every one that succeeds
 * is appended to a list shared by the pager adapter, the indicator dots and an auto-advance
 * interval. Exposure is reported once per model, only while the root is at least a third visible
 * and not paused; close buttons and banner failure hide the root and stop the interval.
 */
package com.bokecc.dance.ads.view

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bokecc.dance.views.banner.IndicatorView
import com.bokecc.live.helper.TimerHelper
import com.ixdatia.datasdk.model.AdDataInfo
import com.ixdatia.datasdk.model.AdFrontPatchGroup
import io.reactivex.disposables.Disposable

/**
 * The request starts during construction, so rootView must already contain every id looked up in
 * initViews.
 */
class AdVideoHangWrapper(
    private val context: Context,
    val rootView: ViewGroup,
    private val placeInfo: AdImageWrapper.AdViewConfig
) {
    private var pagerAdapter: AdPagerAdapter? = null
    private val inflater = LayoutInflater.from(context)
    private val helper = AdImageWrapper(context, placeInfo)

    val tag = "AdVideoHangWrapper"
    private val models = ArrayList<TDVideoModel>()
    private var loopDisposable: Disposable? = null
    //滑动状态
    private var scrolling = false
    /**
     * Auto-advance period in milliseconds; it stays zero until the second loaded ad supplies the
     * group's cut time.
     */
    private var cutTimeMillis: Long = 0
    var viewPager: ViewPager? = null
        private set
    private var indicatorContainer: ViewGroup? = null
    private var bannerContainer: ViewGroup? = null
    private var thirdBannerContainer: ViewGroup? = null
    private var thirdBannerClose:View?=null

    //是否暂停
    private var paused = false
    //是否广告超时
    private var adTimeout = false
    /**
     * Views must be bound before the request, because the response callbacks use viewPager and the
     * containers.
     */
    init {
        initViews()
        loadHangAd()
    }

    private fun initViews() {
        viewPager = rootView.findViewById(R.id.vp_hang_ad)
        indicatorContainer = rootView.findViewById(R.id.ll_indicator_container)
        bannerContainer = rootView.findViewById(R.id.rl_banner_container)
        thirdBannerContainer = rootView.findViewById(R.id.rl_third_banner)
        thirdBannerClose = rootView.findViewById(R.id.iv_third_banner_close)
        // Closing the third-party banner hides the whole slot, not just the banner.
        thirdBannerClose?.setOnClickListener{
            hideAds()
        }
        pagerAdapter = AdPagerAdapter()
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Pages map onto models modulo the list size, and wheel_loop_index is one-based:
            // position 4 with 3 models gives pos 1 and index 2. Restarting the loop here gives a
            // swiped-to page a full period before the next advance.
            override fun onPageSelected(position: Int) {
                if(models.size > 0){
                    val pos = position % models.size
                    val model = models[pos]
                    model.ad?.wheel_loop_index = pos+1
                    AppLogger.info(tag," onPageSelected pos=$position  position=$pos")
                    reportAdShow(model)
                    updateIndicator(pos)
                    startLoop()
                }
            }

            // scrolling turns true on SETTLING and false on DRAGGING, so an IDLE that follows a
            // settle does nothing. A drag released without settling wraps around instead: with 3
            // models, page 2 jumps to 0 and page 0 jumps to 2.
            override fun onPageScrollStateChanged(state: Int) {
                try {
                    when(state){
                        ViewPager.SCROLL_STATE_IDLE -> {
                            //停下时在首尾之间循环
                            val count = viewPager?.currentItem?:0
                            if(count == models.size-1 && !scrolling){
                                viewPager?.setCurrentItem(0,false)
                            } else if(count == 0 && !scrolling){
                                viewPager?.setCurrentItem(models.size-1,false)
                            }
                        }
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            scrolling = false
                        }
                        ViewPager.SCROLL_STATE_SETTLING -> {
                            scrolling = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * adFirstReportLog is set only when the root is visible, so a hidden first showing is retried
     * on the next selection. Id 100 reports through AdReporter and AdStatLog.reportAd. Every other
     * id reports with the normalized pic and title, and 103 also fires the native exposure against
     * the pager.
     */
    private fun reportAdShow(model: TDVideoModel) {
        if (!model.adFirstReportLog) {
            val adLocalModel = AdLocalConverter(context).toAdLocalModel(model)
            helper.normalizeTitleDesc(adLocalModel)
            if (isViewVisible(rootView)) {
                model.adFirstReportLog = true
                if (adLocalModel.thirdId== 100){
                    AdReporter.reportExposure(model.ixdatiaAd)
                    AdStatLog.reportAd("","",model.ixdatiaAd,"")
                }else{
                    if (adLocalModel.thirdId == 103){
                        model.nativeResponse?.reportExposure(viewPager)
                    }
                    AdStatLog.reportAdWithUrl("",adLocalModel.thirdId.toString(),model.ad,"",adLocalModel.pic,adLocalModel.title)
                }
            }
        }
    }

    private fun loadHangAd() {
        ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().getPlayHangAd(placeInfo.label),
            object : SimpleResponseCallback<AdFrontPatchGroup>() {
                override fun onSuccess(o: AdFrontPatchGroup?, info: ResponseInfo?) {
                    // A null or empty group ends the load silently and leaves the root's
                    // visibility unchanged.
                    if (o == null || o.ads.isNullOrEmpty()) {
                        return
                    }
                    AppLogger.info(tag," load hang ad success group size = ${o?.ads?.size}")
                    val firstModel = o?.ads?.get(0)
                    // The first ad alone decides whether the whole group is shown as a banner or
                    // as pager pages.
                    if(firstModel?.ad?.is_unified == 1){//banner广告
                        showBanner(firstModel.ad)
                    }else{//三方或者打底广告
                        // The off-screen limit equals the group size, so every loaded page stays
                        // attached instead of being rebuilt while paging.
                        viewPager?.offscreenPageLimit = o?.ads?.size!!
                        startLoadTimeout(o)
                        loadThirdPartyAds(o)
                    }
                }

                override fun onFailure(message: String?, errorCode: Int) {
                    AppLogger.info(tag," ad hang onFailure errorCode = $errorCode errorMsg= $message")
                }
            })
    }

    /**
     * The ad is wrapped in a fresh TDVideoModel because AdBannerWrapper loads from a model.
     */
    private fun showBanner(ad: AdDataInfo?) {
        val bannerWrapper = AdBannerWrapper(context)
        val model = TDVideoModel()
        model.ad = ad
        bannerWrapper.loadAd(thirdBannerContainer, model, object :
            AdBannerWrapper.AdBannerListener {
            override fun onAdLoaded(info: AdDataInfo) {
                AppLogger.info(tag," banner success")
                // Third ids 101 and 105 hide the custom close button; any other id shows it.
                when(info?.current_third_id){
                    101 -> thirdBannerClose?.visibility = View.GONE
                    105 -> thirdBannerClose?.visibility = View.GONE
                    else -> thirdBannerClose?.visibility = View.VISIBLE
                }

                switchBanner(true)
            }

            override fun onAdFailed() {
                AppLogger.info(tag," banner fail")
                hideAds()
            }

            override fun onAdClosed() {
                hideAds()
            }
        })
    }

    /**
     * A missing or zero timeout starts no timer. When the timer fires with no ad loaded yet,
     * adTimeout makes every later onLoaded return early. If any ad has already arrived, the tick
     * changes nothing.
     */
    private fun startLoadTimeout(group: AdFrontPatchGroup?) {
        val timeOut = group?.advert_load_timeout?:0
        if(timeOut > 0){
            TimerHelper.startTimer(context, timeOut.toLong(),object : TimerHelper.TickListener{
                override fun doNext(tick: Long) {
                    if(models.size == 0){
                        adTimeout = true
                        AppLogger.info(tag," ad timeout invisible place = ${group?.ads?.size}")
                    }
                }
            })
        }
    }

    /**
     * All ads load at once, so pager order follows completion order rather than group order.
     * Failed loads are dropped without any effect.
     */
    private fun loadThirdPartyAds(group: AdFrontPatchGroup) {
        val ads = group.ads!!
        ads.forEach { adModel ->
            val tdModel = TDVideoModel.convertFromNet(adModel)
            FeedAdLoader(context, tdModel).loadAd(object : FeedAdLoader.AdLoadListener {
                override fun <T : Any?> onLoaded(ad: T, adDataInfo: AdDataInfo) {
                    if(adTimeout) return
                    addModel(tdModel, group)
                }

                override fun onFailed(adDataInfo: AdDataInfo, errorInfo: AdDataInfo.ADError) {
                }

            })
        }
    }

    /**
     * The root is always made visible, then exactly one of the pager or the banner container is
     * shown.
     */
    private fun switchBanner(show: Boolean) {
        rootView.visibility = View.VISIBLE
        if (show) {
            viewPager?.visibility = View.GONE
            bannerContainer?.visibility = View.VISIBLE
        } else {
            viewPager?.visibility = View.VISIBLE
            bannerContainer?.visibility = View.GONE
        }
    }

    /**
     * Callbacks may arrive in any order, so the shared list is changed under the wrapper's lock.
     * Rebuilding the indicators on each add resets the selected dot to the first one.
     */
    private fun addModel(model: TDVideoModel, group: AdFrontPatchGroup) {
        synchronized(this) {
            models.add(model)
            pagerAdapter?.notifyDataSetChanged()
            buildIndicators()
            switchBanner(false)
            // The first model is reported here because no page-selected event fires for the
            // initial page.
            if(models.size == 1){
                reportAdShow(model)
            }
            // The loop starts only at the second ad, with the cut time converted from seconds: 2.5
            // becomes 2500 ms. Later additions do not restart it.
            if (models.size == 2) {
                indicatorContainer?.visibility = View.VISIBLE
                cutTimeMillis = (group.advert_cut_time * 1000.0).toLong()
                startLoop()
            }
        }
    }

    private fun startLoop() {
        // The previous interval is disposed first, so only one auto-advance runs at a time.
        loopDisposable?.dispose()
        loopDisposable = TimerHelper.startInterval(
                context,
                cutTimeMillis,
                object : TimerHelper.TickListener {
                    override fun doNext(tick: Long) {
                        val adSize = pagerAdapter?.count ?: 0
                        AppLogger.debug(
                                tag,
                                "========loop"
                        )
                        // Ticks are skipped while fewer than two ads exist, or while the slot is
                        // hidden, off-screen or paused.
                        if (adSize <= 1 || !isViewVisible(rootView) || models.size <= 1) return
                        val current = viewPager?.currentItem ?: 0
                        // The next page wraps to the start: with 3 models, current 2 moves to 0.
                        // The jump is unanimated and still triggers onPageSelected.
                        val smart = (current + 1) % models.size
                        var target = smart
                        if(current > models.size){
                            target = current - models.size + 1
                        }
                        AppLogger.debug(
                                tag,
                                "========current=$current  smart=$target"
                        )
                        viewPager?.setCurrentItem(target, false)
                    }
                }
        )
    }

    /**
     * One dot is built per model, each 12×4 dp with a 6 dp radius and no margin. The first dot
     * starts selected.
     */
    private fun buildIndicators() {
        indicatorContainer?.removeAllViews()

        val wh = ScreenUtils2.dpToPx(context,12f)
        val hh = ScreenUtils2.dpToPx(context,4f)
        val ih = ScreenUtils2.dpToPx(context,6f)
        val ml = ScreenUtils2.dpToPx(context, 0f)

        val lp = LinearLayout.LayoutParams(wh, hh)
        lp.setMargins(ml, 0, ml, 0)
        val max = models.size

        for (i in 0 until max) {
            val ind = IndicatorView(context)
            ind.setIndicatorSize(wh, hh)
                    .setIndicatorRadius(ih.toFloat())
                    .setSelectedColor(context.resources.getColor(R.color.c_FF9CA3))
                    .setNormalColor(context.resources.getColor(R.color.c_d8d8d8))
            indicatorContainer?.addView(ind, lp)
            if(i == 0) ind.isSelected = true
        }
    }

    /**
     * Only the dot at the given model index is selected; all others are cleared.
     */
    private fun updateIndicator(current: Int) {
        val adSize = indicatorContainer?.childCount ?: 0
        AppLogger.debug(tag, "indicator position =$current  adSize=$adSize")
        if(adSize > 0){
            for (i in 0 until adSize) {
                indicatorContainer?.getChildAt(i)?.isSelected = i == current
            }
        }
    }

    /**
     * Hides the whole slot and stops auto-advance. A later addModel makes the root visible again
     * through switchBanner.
     */
    private fun hideAds() {
        rootView.visibility = View.GONE
        loopDisposable?.dispose()
    }

    /**
     * Pausing only makes isViewVisible return false. This blocks exposure reports and loop ticks,
     * but the interval keeps running.
     */
    fun pause(){
        paused = true
    }

    fun resume(){
        paused = false
    }

    /**
     * A view counts as visible when not paused, shown, and with a local visible height of at least
     * a third of its height. A 300 px view needs at least 100 px showing. A negative visible
     * bottom returns false early.
     */
    private fun isViewVisible(view: View?): Boolean {
        if(view == null) return false
        if(paused) return false
        val visiblePercent = view.height / 3f
        val r = Rect()
        view.getLocalVisibleRect(r)
        if (r.bottom < 0) return false
        AppLogger.debug(tag,"rect ${view.visibility == View.VISIBLE} ${view.isShown} ${r.bottom - r.top} $visiblePercent  top=${r.top}  bottom=${r.bottom}")
        return r.bottom - r.top >= visiblePercent && view.isShown
    }

    /**
     * The page count equals the model count, so pages do not repeat endlessly.
     */
    inner class AdPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return models.size
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view === o
        }

        /**
         * A fresh item is inflated per page; its close button hides the slot, and the helper binds
         * the model's native ad into it.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val adPosition = position % models.size
            val model = models[adPosition]
            val view =
                    inflater?.inflate(R.layout.view_player_hang_ad_item, null, false) as TDNativeAdContainer
            view.findViewById<View>(com.ixdatia.fitness.R.id.iv_close).setOnClickListener {
                hideAds()
            }
            helper.bindNativeAd(model, view)
            container.addView(view)
            return view
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so newly added models
         * show up.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

    }
}
