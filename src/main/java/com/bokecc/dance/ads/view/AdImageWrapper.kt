/*
 * Binds one feed ad held in a TDVideoModel onto a view tree whose parts are found by content
 * description, and handles clicks for ads that have no SDK of their own. bindNativeAd and bindAd
 * find the image, icon, logo, title, description and click views. They then choose one source by
 * videoinfo.ad.current_third_id together with a non-null SDK object. Each source has a build step
 * that makes an AdLocalModel and writes ad_url and ad_title back into videoinfo.ad, and a bind
 * step that registers the click views with that SDK, sometimes first moving the ad root inside an
 * SDK container. The shared views are then filled from the model, and the model is stored in the
 * root's tag. Clicks for third id 100 run through handleAdClick, which reports them and then opens
 * a web page or a deep link, or launches or downloads an app.
 */
package com.bokecc.dance.ads.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bokecc.basic.download.ad.DownloadApkData
import com.bokecc.basic.download.ad.DownloadReport
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.SkyDexFeedNetworkResponse
import com.bokecc.dance.SkyNativeView
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.ads.manager.AdButtonStyleFactory
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.manager2.AdMediaConfig
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.models.AdLocalModel
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.heytap.msp.mobad.api.params.INativeAdvanceData
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer
import com.huawei.openalliance.ad.inter.data.INativeAd
import com.huawei.openalliance.ad.views.AppDownloadButton
import com.huawei.openalliance.ad.views.NativeVideoView
import com.huawei.openalliance.ad.views.PPSNativeView
import com.miui.zeus.mimo.sdk.NativeAd
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.datasdk.model.AdDataInfo

import java.util.ArrayList

/**
 * 广告封面视图包装器
 * Binds third-party native ad data (GDT, Baidu, TouTiao, IxdaTia, Huawei, Oppo, Xiaomi) to ad views.
 */
class AdImageWrapper(
    val context: Context,
    val config: AdViewConfig?
) {
    private val touchState = NativeViewAttachListener()

    /**
     * Configuration for ad view
     */
    class AdViewConfig {
        var label: String = ""
        // handleAdClick reports a click only when config is non-null and this flag is true;
        // navigation runs either way.
        var isEnabled: Boolean = true
        // Passed as the first argument to AdStatLog.resetAndReportAd on each reported click.
        var placeholder: String = ""
        // bindNativeAd always sizes the image load with width and height (0 when config is null);
        // bindAd uses them only when isFixedSize is true.
        var width: Int = 0
        var height: Int = 0
        var clickable: Boolean = false
        // With a fixed size, bindAd loads the ad image at width x height.
        var isFixedSize: Boolean = false
    }

    /**
     * Bind third-party ad listener
     */
    fun bindThirdListener(videoinfo: TDVideoModel, listener: FeedAdLoader.AdLoadListener) {
        // A new FeedAdLoader is made on every call and starts loading at once; nothing is kept
        // here, so the listener is the only way the result comes back.
        FeedAdLoader(context, videoinfo).loadAd(listener)
    }

    /**
     * Setup click area for ad
     */
    fun setupClickArea(rootView: ViewGroup, onClickListener: View.OnClickListener?) {
        // Wraps id_ad_root in a TouchInterceptLayout whose GestureDetector passes single taps to
        // onClickListener, and puts that layout where the root used to be.
        val adRootView: ViewGroup? = rootView.findViewById(com.ixdatia.fitness.R.id.id_ad_root)
        val gestureDetector = GestureDetector(
            context,
            SingleTapClickDetector(onClickListener, rootView)
        )

        val recyclerViewListener = TouchInterceptLayout(gestureDetector, adRootView, rootView, rootView.context)
        val parentView = adRootView?.parent
        val parentViewGroup = if (parentView is ViewGroup) parentView else null
        // This clears every child of the old parent, not only adRootView. The root must be
        // detached before addView below, because a view can have only one parent.
        parentViewGroup?.removeAllViews()
        recyclerViewListener.addView(adRootView)
        parentViewGroup?.addView(recyclerViewListener)
    }

    /**
     * Set intercept click for video ads
     * @param container TDNativeAdContainer
     * @param intercept click listener that handles intercepted clicks
     */
    fun setInterceptClick(container: TDNativeAdContainer, intercept: View.OnClickListener?) {
        // Only stores the listener on the container; what the container does with it is up to
        // TDNativeAdContainer.
        container.interceptorClick = intercept
    }

    /**
     * Bind NativeAd to container
     * @param videoinfo TDVideoModel with ad
     * @param container TDNativeAdContainer from view holder
     * @return ViewGroup with ad bound
     */
    fun bindNativeAd(
        videoinfo: TDVideoModel,
        container: TDNativeAdContainer
    ): ViewGroup {
        // Stays null unless one source branch below runs, and that null decides whether the fail
        // image is shown and what ends up in container.tag.
        var adLocalModel: AdLocalModel? = null

        // Every bind starts from click code 1, the same default that getClickCode returns for
        // non-action views.
        videoinfo.ad.click_code = 1

        val adrootView: ViewGroup? = container.findViewById(com.ixdatia.fitness.R.id.id_ad_root)

        // Move ad_root into container if needed
        val adnative = container
        // A recycled container may still hold the ad root inside an SDK wrapper from an earlier
        // bind; this puts it straight back under the container before a branch below may wrap it
        // again.
        moveAdIntoContainer(adrootView, adnative)

        // Look up the labelled views by their content description
        val iv_normal_ad_logo = findViewByTextRes(R.string.ad_wrapper_ad_logo, container) as? ImageView
        // Each lookup takes the first view whose content description contains the resource string.
        // The safe casts give null on a type mismatch, and later code then skips that view.
        val iv_normal_ad_icon = findViewByTextRes(R.string.ad_wrapper_ad_icon, container) as? ImageView
        val iv_normal_ad_image = findViewByTextRes(R.string.ad_wrapper_ad_image, container) as? ImageView
        val tv_normal_ad_title = findViewByTextRes(R.string.ad_wrapper_ad_title, container) as? TextView
        val tv_normal_ad_des = findViewByTextRes(R.string.ad_wrapper_ad_des, container) as? TextView
        val tv_normal_ad_action = findViewByTextRes(R.string.ad_wrapper_action, container)

        // Collect click views for binding
        val adclicks = ArrayList<View>()
        // findViewsWithText matches content descriptions as case-insensitive substrings and also
        // checks the container itself, so every labelled view at any depth is gathered.
        container.findViewsWithText(adclicks, context.getString(R.string.ad_wrapper_ad_click), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        val adButton = tv_normal_ad_action
        if (adButton != null) {
            // The action view is clickable too; getClickCode reports 2 for it.
            adclicks.add(adButton)
        }

        // Restore the HW button container and drop any previously added download button
        val tvNomalAdActionHw = findViewByTextRes(R.string.ad_wrapper_action_hw, container)
        if (tvNomalAdActionHw != null) {
            removeHwButtonContainers(tvNomalAdActionHw)
        }

        // ========== Third-party ad loading logic (Baidu/GDT/TouTiao/IxdaTia/Huawei/Oppo/Xiaomi) ==========
        
        // GDT (Tencent)
        if (videoinfo.ad.current_third_id == 101 && videoinfo.adGDTVideoData != null) {
            // GDT takes clicks through its own NativeAdContainer, so the ad root is moved inside
            // one before bindGdtView registers the click views.
            val adContainerView = NativeAdContainer(context)
            moveAdIntoContainerWrapped(adrootView, adnative, adContainerView)
            bindGdtView(videoinfo, adclicks, adContainerView)
            // Here the model is built after binding, so buildGdtModel's image URL replaces the
            // "video_ad" marker that bindGdtView sets for pattern type 2; the Baidu and TouTiao
            // branches run in the other order and keep the marker.
            adLocalModel = buildGdtModel(videoinfo)
        }
        // Baidu
        else if (videoinfo.ad.current_third_id == 103 && videoinfo.nativeResponse != null) {
            // Building first and binding second means a Baidu video leaves videoinfo.ad.ad_url as
            // "video_ad" rather than the image URL.
            adLocalModel = buildBaiduModel(videoinfo)
            bindBaiduView(adclicks, videoinfo, adnative)
        }
        // TouTiao
        else if (videoinfo.ad.current_third_id == 105 && videoinfo.ttFeedAd != null) {
            adLocalModel = buildTouTiaoModel(videoinfo)
            // Same order as Baidu, so imageMode 5 leaves ad_url as "video_ad".
            bindTouTiaoView(videoinfo, adclicks, adnative)
        }
        // IxdaTia
        else if (videoinfo.ad.current_third_id == 100 && videoinfo.ixdatiaAd != null) {
            // IxdaTia clicks go through bindClickListeners and handleAdClick instead of an SDK,
            // and the touch tracker is attached to the whole container.
            AdReporter.bindTouchTracker(container)
            adLocalModel = buildIxdatiaModel(videoinfo)
            bindClickListeners(adclicks, videoinfo)
        }
        // Huawei
        else if (videoinfo.ad.current_third_id == 116 && videoinfo.getmHWNativeAd() != null) {
            adLocalModel = buildHuaweiModel(videoinfo)
            // Huawei registers clicks through PPSNativeView, so it wraps the ad root the way GDT
            // does.
            val ad_hw_listview: PPSNativeView = PPSNativeView(context)
            moveAdIntoContainerWrapped(adrootView, adnative, ad_hw_listview)
            // tvNomalAdActionHw may gain a download button, and adLocalModel.meterialType decides
            // whether a video view is registered.
            bindHuaweiView(videoinfo.getmHWNativeAd(), videoinfo, adclicks, ad_hw_listview, tvNomalAdActionHw, adnative, adLocalModel)
        }
        // Oppo
        else if (videoinfo.ad.current_third_id == 106 && videoinfo.oppoNativeAd != null) {
            adLocalModel = buildOppoModel(videoinfo)
            // Oppo binds to a NativeAdvanceContainer, which also wraps the ad root.
            val mContainer = NativeAdvanceContainer(context)
            moveAdIntoContainerWrapped(adrootView, adnative, mContainer)
            bindOppoView(videoinfo.oppoNativeAd, videoinfo, adclicks, mContainer)
        }
        // Xiaomi
        else if (videoinfo.ad.current_third_id == 117 && videoinfo.xiaoMiNativeAdData != null) {
            adLocalModel = buildXiaomiModel(videoinfo)
            // Xiaomi needs no wrapper; each click view is registered on its own.
            bindXiaomiView(videoinfo, adclicks)
        }

        // Non-null exactly when one branch matched, because each branch checks that its SDK object
        // is non-null before building.
        if (adLocalModel != null) {
            // IxdaTia ads keep their title and description unnormalized
            if (adLocalModel.thirdId != 100) {
                // A second pass changes nothing: after normalizeTitleDesc runs once, the title is
                // never longer than the description.
                normalizeTitleDesc(adLocalModel)
            }
            // The image is loaded at config width x height, and 0 x 0 when config is null. URLs
            // pass through addApiHost here but not in bindAd.
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(adLocalModel.pic))
                .size(config?.width ?: 0, config?.height ?: 0)
                .into(iv_normal_ad_image)
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(adLocalModel.icon))
                .placeholder(R.drawable.default_pic_small)
                .into(iv_normal_ad_icon)
            // The logo is chosen by thirdId, and a new AdLogoProvider is made on every bind.
            val adLogoResId = AdLogoProvider(context).getLogoResource(adLocalModel.thirdId)
            iv_normal_ad_logo?.setImageResource(adLogoResId)
            tv_normal_ad_title?.text = adLocalModel.title
            tv_normal_ad_des?.text = adLocalModel.des
        }

        if (adLocalModel == null && iv_normal_ad_image != null) {
            // Only the image changes; the title, description and icon keep whatever they showed
            // before.
            iv_normal_ad_image.setImageResource(R.drawable.bg_ad_load_fail)
        }

        // Store adLocalModel in container tag
        container.tag = adLocalModel

        // Always the container that was passed in. The SDK wrapper, if one was added, is now its
        // only child.
        return adnative
    }

    /**
     * Bind ad to view holder
     * @param videoinfo TDVideoModel with ad
     * @param adroot ViewGroup item
     * @return ViewGroup with ad bound
     */
    fun bindAd(videoinfo: TDVideoModel, adroot: ViewGroup): ViewGroup {
        var adLocalModel: AdLocalModel? = null
        val adrootView: ViewGroup? = adroot.findViewById(com.ixdatia.fitness.R.id.id_ad_root)

        // Move ad_root into container if needed
        moveAdIntoContainer(adrootView, adroot)

        // Look up the labelled views by their content description
        val iv_normal_ad_logo = findViewByTextRes(R.string.ad_wrapper_ad_logo, adroot) as? ImageView
        val iv_normal_ad_icon = findViewByTextRes(R.string.ad_wrapper_ad_icon, adroot) as? ImageView
        val iv_normal_ad_image = findViewByTextRes(R.string.ad_wrapper_ad_image, adroot) as? ImageView
        val tv_normal_ad_title = findViewByTextRes(R.string.ad_wrapper_ad_title, adroot) as? TextView
        val tv_normal_ad_des = findViewByTextRes(R.string.ad_wrapper_ad_des, adroot) as? TextView

        // Collect click views for ad loading
        val adclickviews = ArrayList<View>()
        // Only views described with ad_wrapper_ad_click are gathered, so a tap on the action view
        // is not registered through this path.
        adroot.findViewsWithText(adclickviews, context.getString(R.string.ad_wrapper_ad_click), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)

        // Load ad based on source
        if (videoinfo.ad.current_third_id == 101 && videoinfo.adGDTVideoData != null) {
            val container = NativeAdContainer(context)
            moveAdIntoContainerWrapped(adrootView, adroot, container)
            bindGdtView(videoinfo, adclickviews, container)

            adLocalModel = buildGdtModel(videoinfo)
        }
        else if (videoinfo.ad.current_third_id == 103 && videoinfo.nativeResponse != null) {
            adLocalModel = buildBaiduModel(videoinfo)

            bindBaiduView(adclickviews, videoinfo, adroot)
        }
        else if (videoinfo.ad.current_third_id == 105 && videoinfo.ttFeedAd != null) {
            adLocalModel = buildTouTiaoModel(videoinfo)
            bindTouTiaoView(videoinfo, adclickviews, adroot)
        }
        else if (videoinfo.ad.current_third_id == 100 && videoinfo.ixdatiaAd != null) {
            AdReporter.bindTouchTracker(adroot)
            adLocalModel = buildIxdatiaModel(videoinfo)
            bindClickListeners(adclickviews, videoinfo)
        }

        // Only GDT, Baidu, TouTiao and IxdaTia are handled here, and titles are not normalized a
        // second time.
        if (adLocalModel != null) {
            // No addApiHost here. For example, with isFixedSize true and width 300, height 200 the
            // load is sized 300 x 200; with isFixedSize false or a null config it is sized 0 x 0.
            ImageLoader.loadUrlFromContext(context, adLocalModel.pic)
                .size(if (config?.isFixedSize == true) config.width else 0, if (config?.isFixedSize == true) config.height else 0)
                .into(iv_normal_ad_image)
            ImageLoader.loadUrlFromContext(context, adLocalModel.icon)
                .placeholder(R.drawable.default_pic_small)
                .into(iv_normal_ad_icon)
            val adLogoResId = AdLogoProvider(context).getLogoResource(adLocalModel.thirdId)
            iv_normal_ad_logo?.setImageResource(adLogoResId)
            tv_normal_ad_title?.text = adLocalModel.title
            tv_normal_ad_des?.text = adLocalModel.des
        }

        if (adLocalModel == null && iv_normal_ad_image != null) {
            // Shown only when no source matched; the other views keep their old content.
            iv_normal_ad_image.setImageResource(R.drawable.bg_ad_load_fail)
        }

        // Store adLocalModel in adroot tag
        adroot.tag = adLocalModel

        // The tag is null when no branch ran, which clears a model left by an earlier bind of this
        // root.
        return adroot
    }

    /**
     * Find View by content description (helper method for native ad view binding)
     */
    private fun findViewByTextRes(resId: Int, container: ViewGroup): View? {
        // Order follows findViewsWithText: the container itself first, then its children
        // depth-first. A description that merely contains the string also matches.
        val views: ArrayList<View> = ArrayList()
        container.findViewsWithText(views, context.getString(resId), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        return if (views.size > 0) views[0] else null
    }

    /**
     * If adrootView sits inside one of the three SDK ad container types
     * (NativeAdContainer/PPSNativeView/NativeAdvanceContainer), move it back
     * directly into container.
     */
    private fun moveAdIntoContainer(
        adrootView: ViewGroup?,
        container: ViewGroup
    ) {
        if (adrootView != null) {
            // Only these three wrapper types trigger the move; under any other parent the tree is
            // left as it is.
            if (adrootView.parent is NativeAdContainer ||
                adrootView.parent is PPSNativeView ||
                adrootView.parent is NativeAdvanceContainer) {
                val vp = adrootView.parent as? ViewGroup
                // Emptying the old wrapper detaches adrootView. Clearing the container also drops
                // the now-empty wrapper and any other children.
                vp?.removeAllViews()
                container.removeAllViews()
                container.addView(adrootView)
            }
        }
    }

    /**
     * Create a wrapped container for SDK ad views.
     *
     * Use this for third-party SDK views that register their own click handlers
     * (GDT/Huawei/Oppo). Returns the wrapper, NOT adrootView.
     */
    private fun moveAdIntoContainerWrapped(
        adrootView: ViewGroup?,
        container: ViewGroup,
        wrapper: ViewGroup
    ): ViewGroup {
        // When adrootView is null nothing is attached, and the caller still binds the SDK to a
        // wrapper that is not in the tree.
        if (adrootView != null) {
            container.removeAllViews()
            val vp = adrootView.parent as? ViewGroup
            // The current parent may be the container, which is already empty, or a wrapper from
            // an earlier bind; either way adrootView must have no parent before wrapper.addView.
            vp?.removeAllViews()
            wrapper.addView(adrootView)
            container.addView(wrapper)
        }
        return wrapper
    }

    /**
     * Build GDT ad model and extract ad data
     */
    fun buildGdtModel(videoinfo: TDVideoModel): AdLocalModel {
        val url = if (videoinfo.adGDTVideoData.adPatternType == 3) {
            if (videoinfo.adGDTVideoData.imgList != null) {
                videoinfo.adGDTVideoData.imgList[0]
            } else {
                ""
            }
        } else {
            videoinfo.adGDTVideoData.imgUrl
        }

        // These writes to videoinfo.ad are shared with any other reader of that model, not only
        // this wrapper.
        videoinfo.ad.ad_url = url
        videoinfo.ad.ad_title = videoinfo.adGDTVideoData.title

        val adLocalModel = AdLocalModel()
        adLocalModel.pic = url
        adLocalModel.title = videoinfo.ad.ad_title
        adLocalModel.icon = getIconUrl(videoinfo)
        adLocalModel.des = videoinfo.adGDTVideoData.desc
        adLocalModel.thirdId = 101
        adLocalModel.isDownloadType = videoinfo.adGDTVideoData.isAppAd
        adLocalModel.meterialType = if (videoinfo.adGDTVideoData.adPatternType == 2) 1 else 0

        normalizeTitleDesc(adLocalModel)

        return adLocalModel
    }

    /**
     * Bind GDT view to ad container
     */
    private fun bindGdtView(
        videoinfo: TDVideoModel,
        adClickViews: List<View>,
        adContainerView: NativeAdContainer
    ) {
        val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(0, 0)
        videoinfo.adGDTVideoData.bindAdToView(context, adContainerView, layoutParams, adClickViews)
        // Each bind creates a new GdtAdEventListener that holds this wrapper and the model.
        videoinfo.adGDTVideoData.setNativeAdEventListener(GdtAdEventListener(this, videoinfo))

        // For pattern type 2 the MediaView is found by the ad_wrapper_video_gdt description inside
        // the GDT container. If it is missing or is another type, no media is bound.
        if (videoinfo.adGDTVideoData.adPatternType == 2) {
            videoinfo.ad.ad_url = "video_ad"
            val mediaView = adContainerView.let {
                val views = ArrayList<View>()
                it.findViewsWithText(views, context.getString(R.string.ad_wrapper_video_gdt), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                if (views.size > 0) views[0] else null
            } as? MediaView
            mediaView?.let {
                // Alpha is forced to 1 before binding, so a MediaView hidden by its layout becomes
                // visible.
                it.alpha = 1.0f
                videoinfo.adGDTVideoData.bindMediaView(
                    it,
                    AdMediaConfig.getVideoOption(),
                    GdtMediaListener()
                )
            }
        }
    }

    /**
     * Build Baidu ad model
     */
    fun buildBaiduModel(videoinfo: TDVideoModel): AdLocalModel {

        val adLocalModel = AdLocalModel()

        // With no Baidu response the model comes back empty and thirdId is left unset.
        if (videoinfo.nativeResponse == null) return adLocalModel

        var url = videoinfo.nativeResponse.getImageUrl()

        // Falls back to the first entry of getImageList() when getImageUrl() gives null or an empty string.
        if (url == null || url.isEmpty()) {
            val images = videoinfo.nativeResponse.getImageList()
            // The list fallback runs only when getImageUrl gives null or ""; a null list leaves
            // url null.
            url = images?.get(0)
        }

        videoinfo.ad.ad_url = url
        videoinfo.ad.ad_title = videoinfo.nativeResponse.getTitle()

        adLocalModel.pic = url
        adLocalModel.title = videoinfo.ad.ad_title
        adLocalModel.icon = getIconUrl(videoinfo)
        adLocalModel.des = videoinfo.nativeResponse.getDescription()
        adLocalModel.thirdId = 103
        adLocalModel.isDownloadType = videoinfo.nativeResponse.isDownloadApp()
        // Only VIDEO material counts as video (1); every other type is 0.
        adLocalModel.meterialType =
            if (videoinfo.nativeResponse.getMaterialType() != SkyDexFeedNetworkResponse.MaterialType.VIDEO) {
                0
            } else {
                1
            }
        // brandName is filled only for Baidu; the other builders leave it unset.
        adLocalModel.brandName = videoinfo.nativeResponse.getBrand() //品牌名称

        normalizeTitleDesc(adLocalModel)
        return adLocalModel
    }

    /**
     * Bind Baidu view to ad container
     */
    private fun bindBaiduView(
        adClickViews: List<View>,
        videoinfo: TDVideoModel,
        adContainer: ViewGroup
    ) {
        // Exposure is reported at bind time, before the view is necessarily on screen, and every
        // bind of the same response reports again.
        videoinfo.nativeResponse.reportExposure(adContainer)
        adClickViews.forEach {
            // Each click view gets its own AdViewClickListener, which replaces any click listener
            // set earlier on that view.
            it.setOnClickListener(AdViewClickListener(this, videoinfo))
        }

        if (videoinfo.nativeResponse.getMaterialType() == SkyDexFeedNetworkResponse.MaterialType.VIDEO) {
            // For video material the only lasting effect is this ad_url marker; the lookup below
            // just returns early when no SkyNativeView is found.
            videoinfo.ad.ad_url = "video_ad"
            val bdAdViews = ArrayList<View>()
            adContainer.findViewsWithText(
                bdAdViews,
                context.getString(R.string.ad_wrapper_video_bd),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
            )
            if (bdAdViews.isEmpty() || bdAdViews[0] !is SkyNativeView) return

        }
    }

    /**
     * Build TouTiao ad model
     */
    fun buildTouTiaoModel(videoinfo: TDVideoModel): AdLocalModel {
        // Returns an empty model with thirdId unset when ttFeedAd is null.
        val adLocalModel = AdLocalModel()
        if (videoinfo.ttFeedAd != null) {
            var pic = ""
            // A picture is taken only in imageMode 3 from a valid first image. Any other mode,
            // including video mode 5, leaves pic as "", and mode 5 sets meterialType to 1.
            if (videoinfo.ttFeedAd.imageMode == 3 &&
                videoinfo.ttFeedAd.imageList != null &&
                !videoinfo.ttFeedAd.imageList.isEmpty()) {
                val image = videoinfo.ttFeedAd.imageList[0]
                if (image != null && image.isValid) {
                    pic = image.imageUrl
                }
            }

            AppLogger.info(
                TAG,
                "videoinfo.ttFeedAd.imageMode ${videoinfo.ttFeedAd.imageMode} pic $pic"
            )

            videoinfo.ad.ad_url = pic
            videoinfo.ad.ad_title = videoinfo.ttFeedAd.title
            // TouTiao is the only source that also stores its description in ad_title_creative.
            videoinfo.ad.ad_title_creative = videoinfo.ttFeedAd.description

            adLocalModel.pic = pic
            adLocalModel.title = videoinfo.ad.ad_title
            adLocalModel.icon = getIconUrl(videoinfo)
            adLocalModel.des = videoinfo.ttFeedAd.description
            adLocalModel.thirdId = 105
            // interactionType 4 is the one value treated as a download ad, here and in
            // bindTouTiaoView.
            adLocalModel.isDownloadType = videoinfo.ttFeedAd.interactionType == 4
            adLocalModel.meterialType = if (videoinfo.ttFeedAd.imageMode == 5) 1 else 0

            normalizeTitleDesc(adLocalModel)
        }
        return adLocalModel
    }

    /**
     * Bind TouTiao view to ad container
     */
    private fun bindTouTiaoView(
        videoinfo: TDVideoModel,
        adClickViews: List<View>,
        adContainer: ViewGroup
    ) {
        // The same list is passed as both click views and creative views, and every registered
        // view reports to one AdClickListener.
        videoinfo.ttFeedAd.registerViewForInteraction(
            adContainer,
            adClickViews, adClickViews, AdClickListener(this, videoinfo)
        )
        if (videoinfo.ttFeedAd.interactionType == 4) {
            // The download activity is set only when context is an Activity; with any other
            // context the call is skipped.
            if (context is Activity) {
                videoinfo.ttFeedAd.setActivityForDownloadApp(context)
            }
        }
        if (videoinfo.ttFeedAd.imageMode == 5) {
            // In imageMode 5 ad_url becomes "video_ad" and a TTFeedVideoListener is attached; the
            // FrameLayout lookup after it only returns early.
            videoinfo.ad.ad_url = "video_ad"
            (videoinfo.ttFeedAd as? TTFeedAd)?.setVideoAdListener(TTFeedVideoListener())

            val ttAdViews = ArrayList<View>()
            adContainer.findViewsWithText(
                ttAdViews,
                context.getString(R.string.ad_wrapper_video_tt),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
            )
            if (ttAdViews.isEmpty() || ttAdViews[0] !is FrameLayout) return

        }
    }

    /**
     * Build IxdaTia ad model
     */
    fun buildIxdatiaModel(videoinfo: TDVideoModel): AdLocalModel {

        // Unlike the other builders, this one sets neither isDownloadType nor meterialType and
        // does not normalize title and description.
        val adLocalModel = AdLocalModel()

        // Returns an empty model with no thirdId set when ixdatiaAd is null.
        if (videoinfo.ixdatiaAd == null) return adLocalModel

        // The picture URL passes through addApiHost here, and bindNativeAd passes it through
        // addApiHost again when it loads the image.
        val url = TextFormatUtils.addApiHost(videoinfo.ixdatiaAd.pic_url)

        // 优先使用 ad_title，为空时使用 title
        val creativeTitle = videoinfo.ixdatiaAd.ad_title ?: ""
        // For example, ad_title "" and title "Yoga" give "Yoga"; ad_title "Yoga class" gives "Yoga
        // class" whatever title holds.
        val title = if (creativeTitle.isNullOrEmpty()) {
            videoinfo.ixdatiaAd.title
        } else {
            creativeTitle
        }

        // 同步到 videoinfo.ad
        videoinfo.ad?.ad_title = title

        adLocalModel.pic = url
        adLocalModel.title = title
        adLocalModel.icon = getIconUrl(videoinfo)
        adLocalModel.des = videoinfo.ixdatiaAd.describe
        adLocalModel.thirdId = 100

        return adLocalModel
    }

    /**
     * Build Huawei ad model
     */
    fun buildHuaweiModel(model: TDVideoModel): AdLocalModel {
        // Returns an empty model with thirdId unset when there is no Huawei ad.
        val adLocalModel = AdLocalModel()
        if (model.getmHWNativeAd() != null) {
            val imageInfos = model.getmHWNativeAd()?.imageInfos
            val url = if (imageInfos != null && imageInfos.size > 0) imageInfos[0].url else ""

            model.ad.ad_url = url
            model.ad.ad_title = model.getmHWNativeAd()?.title
            AppLogger.debug(TAG, "hw image $url  ${model.getmHWNativeAd()?.isValid}  ${model.getmHWNativeAd()?.creativeType}")

            // creativeType 106 appears in both sets, so such an ad counts as video and as an app
            // download. For example, 106 gives meterialType 1 and isDownloadType true, while 101
            // gives meterialType 0 and isDownloadType true.
            val ishwVideo = (model.getmHWNativeAd()?.creativeType == 106 ||
                model.getmHWNativeAd()?.creativeType == 6 ||
                model.getmHWNativeAd()?.creativeType == 9)

            val ishwApp = (model.getmHWNativeAd()?.creativeType == 101 ||
                model.getmHWNativeAd()?.creativeType == 102 ||
                model.getmHWNativeAd()?.creativeType == 103 ||
                model.getmHWNativeAd()?.creativeType == 106 ||
                model.getmHWNativeAd()?.creativeType == 107 ||
                model.getmHWNativeAd()?.creativeType == 110)

            adLocalModel.title = model.ad?.ad_title
            adLocalModel.icon = getIconUrl(model)
            // The description comes from the ad's label, not from a description field.
            adLocalModel.des = model.getmHWNativeAd()?.label ?: null
            adLocalModel.thirdId = 116
            adLocalModel.pic = url
            adLocalModel.isDownloadType = ishwApp
            adLocalModel.meterialType = if (ishwVideo) 1 else 0

            normalizeTitleDesc(adLocalModel)
        }
        return adLocalModel
    }

    /**
     * Bind Huawei view to ad container
     */
    private fun bindHuaweiView(
        nativeAd: INativeAd,
        model: TDVideoModel,
        adClickViews: ArrayList<View>,
        nativeView: PPSNativeView,
        hwButtonContainer: View?,
        adContainer: ViewGroup,
        adLocalModel: AdLocalModel?
    ) {
        // Any exception is printed and swallowed, so a failure partway through leaves whatever was
        // registered up to that point.
        try {
            val downloadButton = createHwDownloadButton(hwButtonContainer)

            if (downloadButton != null) {
                // The download button joins the click views before registration, so the ad
                // registration also covers it.
                adClickViews.add(downloadButton)
            }

            // 查找视频View
            var hwVideoView: NativeVideoView? = null
            hwVideoView = findViewByTextRes(R.string.ad_wrapper_video_hw, adContainer) as? NativeVideoView

            // meterialType 1 comes from buildHuaweiModel's video creative types; only then is the
            // NativeVideoView shown, given to register and given a preview image.
            if (adLocalModel != null && adLocalModel?.meterialType == 1) {
                // 视频广告：显示视频View
                hwVideoView?.setVisibility(View.VISIBLE)
                hwVideoView?.setAudioFocusType(4)
                nativeView.register(nativeAd, adClickViews as List<View>?, hwVideoView)
                // The preview image is loaded only when the first image info exists and has a
                // non-empty URL.
                val previewImage = hwVideoView?.getPreviewImageView()
                nativeAd.imageInfos?.let {
                    if (it.isNotEmpty()) {
                        it[0]?.let { it1 ->
                            if (!TextUtils.isEmpty(it1.url)) {
                                ImageLoader.loadUrlFromContext(context, it1.url)
                                    .placeholder(R.drawable.defaut_pic)
                                    .into(previewImage)
                            }
                        }
                    }
                }
            } else {
                nativeView.register(nativeAd, adClickViews as List<View>?)
            }

            if (downloadButton != null) {
                // The result of registering the button decides what the user sees. On success the
                // button is shown and its status refreshed; on failure it is hidden and
                // removeHwButtonContainers restores the original children.
                val success = nativeView.register(downloadButton)
                if (success) {
                    downloadButton.setVisibility(View.VISIBLE)
                    downloadButton.refreshStatus()
                } else {
                    downloadButton.setVisibility(View.GONE)
                    removeHwButtonContainers(hwButtonContainer)
                }
            }

            // Clicks on any registered view reach HuaweiAdClickListener, created for this wrapper
            // and model.
            nativeView.setOnNativeAdClickListener(HuaweiAdClickListener(this, model))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hide the children of the HW button container and add a Huawei download button to it
     */
    private fun createHwDownloadButton(hwButtonContainer: View?): AppDownloadButton? {
        // Does nothing and returns null unless the HW action view is a ViewGroup. Otherwise every
        // existing child is hidden, so only the new button layout shows.
        if (hwButtonContainer is ViewGroup) {
            val container = hwButtonContainer
            for (i in 0 until container.childCount) {
                container.getChildAt(i).visibility = View.GONE
            }

            val button = AppDownloadButton(context)
            // Giving the button the action description makes getClickCode report 2 for taps
            // on it.
            button.contentDescription = context.getString(R.string.ad_wrapper_action)
            button.setTextSize(ScreenUtils2.dpToPx(context, 12f).toFloat())
            button.setFixedWidth(true)
            val padding = ScreenUtils2.dpToPx(context, 100f)
            val paddingV = ScreenUtils2.dpToPx(context, 100f)
            button.setPadding(padding, paddingV, padding, paddingV)
            button.setBackgroundColor(Color.WHITE)
            button.setAppDownloadButtonStyle(AdButtonStyleFactory.getSharedInstance().createGrayButtonStyle(context))

            val rlayout = RelativeLayout(context)
            // removeHwButtonContainers finds and removes this layout by its description.
            rlayout.contentDescription = context.getString(R.string.ad_wrapper_action_hw_btn_container)
            val rLayoutp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            rLayoutp.addRule(RelativeLayout.CENTER_IN_PARENT)
            rlayout.setBackground(context.getResources().getDrawable(R.drawable.home_search_background_white))
            rlayout.gravity = Gravity.CENTER
            rlayout.layoutParams = rLayoutp
            rlayout.addView(button)

            container.addView(rlayout)
            return button
        }
        return null
    }

    /**
     * Remove Huawei button containers
     */
    private fun removeHwButtonContainers(hwButtonContainer: View?) {
        // Makes every child visible again and removes those whose description contains the
        // button-container string, undoing createHwDownloadButton.
        if (hwButtonContainer is ViewGroup) {
            val container = hwButtonContainer
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i)
                child.visibility = View.VISIBLE
                val tag = context.getString(R.string.ad_wrapper_action_hw_btn_container)
                if (!TextUtils.isEmpty(child.contentDescription) && child.contentDescription.contains(tag)) {
                    container.removeView(child)
                }
            }
        }
    }

    /**
     * Build Xiaomi ad model
     */
    fun buildXiaomiModel(model: TDVideoModel): AdLocalModel {
        // Returns an empty model with thirdId unset when there is no Xiaomi data.
        val adLocalModel = AdLocalModel()
        if (model.xiaoMiNativeAdData != null) {
            val imageList = model.xiaoMiNativeAdData.imageList
            val url = if (imageList != null && imageList.size > 0) imageList[0] else ""

            model.ad.ad_url = url
            model.ad.ad_title = model.xiaoMiNativeAdData?.title
            AppLogger.debug(TAG, "xm AdImageWrapper image $url  ${model.xiaoMiNativeAdData?.adType}")
            
            // adType 2 is the only value counted as a download ad, and meterialType is always 0
            // for Xiaomi.
            val ispkg = model.xiaoMiNativeAdData?.adType == 2

            adLocalModel.title = model.ad?.ad_title
            adLocalModel.icon = getIconUrl(model)
            adLocalModel.des = model.xiaoMiNativeAdData?.desc ?: null
            adLocalModel.thirdId = 117
            adLocalModel.pic = url
            adLocalModel.isDownloadType = ispkg
            adLocalModel.meterialType = 0

            normalizeTitleDesc(adLocalModel)
        }
        return adLocalModel
    }

    /**
     * Bind Xiaomi view to ad container
     */
    private fun bindXiaomiView(
        model: TDVideoModel,
        adClickViews: List<View>
    ) {
        // One MimoAdInteractionListener is shared by every click view, so all of them report
        // through the same listener.
        val listener = MimoAdInteractionListener(this, model)
        adClickViews.forEach { clickView ->
            model.xiaoMiNativeAd.registerAdView(clickView, listener as NativeAd.NativeAdInteractionListener)
        }
    }

    /**
     * Build Oppo ad model
     */
    fun buildOppoModel(model: TDVideoModel): AdLocalModel {
        // Returns an empty model with thirdId unset when there is no Oppo ad.
        val adLocalModel = AdLocalModel()
        if (model.oppoNativeAd != null) {
            // Takes the first image file's URL as a string, and "" when the file list is null or
            // empty.
            val url = model.oppoNativeAd?.imgFiles?.let {
                if (it.isNotEmpty()) it[0]?.url.toString() else ""
            } ?: ""

            model.ad.ad_url = url
            model.ad.ad_title = model.oppoNativeAd?.title

            // creativeType 13 marks video (meterialType 1), and a non-empty clickBnText marks a
            // download ad.
            val ishwVideo = model.oppoNativeAd?.creativeType == 13
            val isajPackage = !TextUtils.isEmpty(model.oppoNativeAd?.clickBnText)

            adLocalModel.title = model.ad?.ad_title
            adLocalModel.icon = getIconUrl(model)
            adLocalModel.des = model.oppoNativeAd?.desc ?: null
            adLocalModel.thirdId = 106
            adLocalModel.pic = url
            adLocalModel.isDownloadType = isajPackage
            adLocalModel.meterialType = if (ishwVideo) 1 else 0

            normalizeTitleDesc(adLocalModel)
        }
        return adLocalModel
    }

    /**
     * Bind Oppo view to ad container
     */
    private fun bindOppoView(
        oppoNativeAd: INativeAdvanceData,
        model: TDVideoModel,
        adClickViews: List<View>,
        mContainer: NativeAdvanceContainer
    ) {
        // The listener is set before bindToView, so it is in place when the views are bound.
        oppoNativeAd.setInteractListener(OppoAdInteractListener(this, model))
        oppoNativeAd.bindToView(context, mContainer, adClickViews)
        // For creativeType 13 the heytap MediaView is found by its description; if it is missing
        // or of another type the method returns without binding media.
        if (oppoNativeAd.creativeType == 13) {
            model.ad.ad_url = "video_ad"
            val oppoMediaView = mContainer.let {
                val views = ArrayList<View>()
                it.findViewsWithText(views, context.getString(R.string.ad_wrapper_video_oppo), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                if (views.size > 0) views[0] else null
            } as? com.heytap.msp.mobad.api.params.MediaView
            if (oppoMediaView == null) return

            oppoMediaView.alpha = 1.0f
            oppoNativeAd.bindMediaView(
                context,
                oppoMediaView,
                OppoMediaListener()
            )
        }
    }

    /**
     * Bind click listeners to views
     */
    private fun bindClickListeners(adClickViews: List<View>, model: TDVideoModel) {
        // Each listener passes the tapped view, so handleAdClick and getClickCode can tell the
        // action view from the other click views. Any click listener set earlier on the view is
        // replaced.
        adClickViews.forEach {
            it.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(view: View) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    handleAdClick(model, view)
                }
            })
        }
    }

    /**
     * Get icon URL from video info
     */
    private fun getIconUrl(videoinfo: TDVideoModel): String? {
        // Chooses by current_third_id, not by which SDK object is present. If a branch throws, url
        // keeps its starting "" and the fallback below still runs.
        var url: String? = ""
        try {
            val thirdId = videoinfo.ad.current_third_id
            when (thirdId) {
                100 -> {
                    // IxdaTia: 取 head_url
                    var adIconUrl = videoinfo.ixdatiaAd.head_url
                    if (TextUtils.isEmpty(adIconUrl) && videoinfo.ad != null) {
                        adIconUrl = videoinfo.ad.head_url
                    }
                    url = adIconUrl
                }
                116 -> url = videoinfo.getmHWNativeAd().getIcon()?.getUrl()
                106 -> url = videoinfo.oppoNativeAd.iconFiles?.get(0)?.url?.toString()
                101 -> url = videoinfo.adGDTVideoData.iconUrl
                103 -> url = videoinfo.nativeResponse.getIconUrl()
                117 -> url = videoinfo.xiaoMiNativeAdData.iconUrl
                // If TouTiao has no icon the result is "", so the appinfo icon or head_url below
                // is used in its place.
                105 -> url = videoinfo.ttFeedAd.getIcon()?.getImageUrl() ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        // 兜底：先取 appinfo 中的 icon，再取 head_url
        if (TextUtils.isEmpty(url)) {
            if (videoinfo.ad.appinfo != null && videoinfo.ad.appinfo.android != null && !TextUtils.isEmpty(videoinfo.ad.appinfo.android.icon)) {
                url = videoinfo.ad.appinfo.android.icon
            } else if (!TextUtils.isEmpty(videoinfo.ad.head_url)) {
                url = videoinfo.ad.head_url
            }
        }
        return url
    }

    /**
     * Normalize title and description
     */
    fun normalizeTitleDesc(adLocalModel: AdLocalModel) {
        // Null counts as length 0. For example, title "Spring sale on all shoes" (24) and des
        // "Shop now" (8) are swapped; then an empty side is copied from the other.
        val titleLength = adLocalModel.title?.length ?: 0
        val descLength = adLocalModel.des?.length ?: 0

        if (titleLength > descLength) {
            val titleTmp = adLocalModel.title
            adLocalModel.title = adLocalModel.des
            adLocalModel.des = titleTmp
        }

        // If both are empty or null they stay that way.
        if (TextUtils.isEmpty(adLocalModel.title)) {
            adLocalModel.title = adLocalModel.des
        }

        if (TextUtils.isEmpty(adLocalModel.des)) {
            adLocalModel.des = adLocalModel.title
        }
    }

    /**
     * Set text by resource
     */
    fun setTextByRes(resId: Int, text: String, view_ad: TDNativeAdContainer) {
        val tempList: ArrayList<View> = ArrayList()
        // Sets the text only when the first matching view is a TextView; if there is no match, or
        // the match is another type, nothing happens.
        view_ad.findViewsWithText(tempList, context.getString(resId), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        val childAt1 = if (tempList.size > 0) tempList[0] else null
        (childAt1 as? TextView)?.setText(text)
    }

    /**
     * Handle ad click
     */
    private fun handleAdClick(videoinfo: TDVideoModel, view: View) {
        // Reads only ixdatiaAd, so this path serves third id 100, the only branch that wires
        // bindClickListeners.
        val ad = videoinfo.ixdatiaAd

        if (config != null && config.isEnabled) {
            // click_code is computed from the tapped view and stored on the ad before reporting: 2
            // for the action view, 1 otherwise.
            ad.click_code = getClickCode(view, context)
            AdReporter.reportClickWithCode(ad, ad.click_code.toString())

            AdStatLog.resetAndReportAd(
                config.placeholder,
                "1",
                ad,
                videoinfo.position
            )
        }

        // Action 0 opens target_url in the web view and does nothing when it is empty.
        if (ad.action == 0) {
            // 普通落地页广告
            if (!TextUtils.isEmpty(ad.target_url)) {
                IntentUtils.startWebViewWithParams(ActivityUtils.getActivityFrom(context), ad.target_url, AdWebExtras1(ad))
            }
            return
        }

        // Action 3 tries open_url as an ACTION_VIEW deep link with FLAG_ACTIVITY_NEW_TASK. If
        // starting it throws, or open_url is empty, target_url is opened instead.
        if (ad.action == 3) {
            // open_url 跳转逻辑
            if (!TextUtils.isEmpty(ad.open_url)) {
                try {
                    var scheme = Intent(Intent.ACTION_VIEW, Uri.parse(ad.open_url))
                    scheme.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    CommonUtils.getActivity(context).startActivity(scheme)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 打开失败，回退到 target_url 逻辑
                    if (!TextUtils.isEmpty(ad.target_url)) {
                        IntentUtils.startWebViewWithParams(ActivityUtils.getActivityFrom(context), ad.target_url, AdWebExtras2(ad))
                    }
                }
            } else if (!TextUtils.isEmpty(ad.target_url)) {
                // open_url 为空，回退到 target_url 逻辑
                IntentUtils.startWebViewWithParams(ActivityUtils.getActivityFrom(context), ad.target_url, AdWebExtras3(ad))
            }
        } else {
            // 下载类广告：已安装则直接打开，否则下载
            var apk_url: String? = null
            var appPackageName: String? = null
            var apk_name: String? = null
            var isAllow4G = false
            // Without Android appinfo every field stays null or false, and the checks below then
            // do nothing.
            if (ad.appinfo != null && ad.appinfo.android != null) {
                apk_url = ad.appinfo.android.download_url
                appPackageName = ad.appinfo.android.package_name
                isAllow4G = ad.appinfo.android.isAllow4G
                apk_name = ad.appinfo.android.app_name
            }
            // An installed package is launched first, so no download starts while the app is
            // present.
            if (!TextUtils.isEmpty(appPackageName) && CommonUtils.isAppInstalled(context, appPackageName)) {
                CommonUtils.launchApp(context, appPackageName)
            } else if (!TextUtils.isEmpty(apk_url)) {
                // With no network a toast is shown. On Wi-Fi, or when isAllow4G is set, the
                // download starts; otherwise a dialog asks first.
                if (!NetWorkHelper.isNetworkAvailable(context)) {
                    // 没有网络
                    ToastUtil.getInstance().showToast5("网络断开，请检查网络设置")
                } else if (NetWorkHelper.isWifi(context) || isAllow4G) {
                    startApkDownload(apk_url?:"", appPackageName?:"", apk_name?:"", ad)
                } else {
                    // 不是wifi，也不是4G允许下载
                    DialogFactory.createGeneralDialogFromRes(
                        CommonUtils.getActivity(context),
                        object : DialogInterface.OnClickListener {
                            @SensorsDataInstrumented
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which)

                                // 4G流量允许下载
                                ad.appinfo.android.isAllow4G = true
                                startApkDownload(apk_url?:"", appPackageName?:"", apk_name?:"", ad)
                            }
                        },
                        DialogInterface.OnClickListener { _, _ -> },
                        R.string.only_wifi_title,
                        R.string.only_wifi_download,
                        R.string.only_wifi_ok,
                        R.string.only_wifi_cancel
                    )
                }
            }
        }
    }

    /**
     * Start APK download
     */
    private fun startApkDownload(apkUrl: String, appPackage: String, appName: String, ad: AdDataInfo) {
        // Copies the ad's tracking URL lists into a DownloadReport attached to the download, then
        // hands it to startDownloadService; installEndUrls takes install_url.
        val downloadApkData = DownloadApkData(apkUrl, appPackage, appName)
        val report = DownloadReport()
        report.downloadBeginUrls = ad.begin_download_url
        report.downloadEndUrls = ad.end_download_url
        report.installBeginUrls = ad.begin_install_url
        report.installEndUrls = ad.install_url
        report.openAppUrls = ad.open_app_url
        downloadApkData.downloadReport = report
        AppComponents.ad.startDownloadService(downloadApkData)
    }

    companion object {
        /**
         * Mutable and shared by every instance; getTagValue returns its current value.
         */
        var TAG = "AdImageWrapper"

        fun getTagValue(): String = TAG

        /**
         * Get click code based on view: 2 for the action button, otherwise 1
         */
        @JvmStatic
        fun getClickCode(view: View?, context: Context?): Int {
            val clickCode = 1
            if (view != null && context != null) {
                val contentDescription = view.getContentDescription()

                // This check is a case-sensitive substring test, unlike the case-insensitive
                // matching of findViewsWithText. A null view or context gives 1.
                val isAction = !TextUtils.isEmpty(contentDescription) &&
                        contentDescription.contains(context.getString(R.string.ad_wrapper_action))

                if (isAction) {
                    return 2
                }
            }
            return clickCode
        }

        /**
         * Check if touch event is inside view
         */
        @JvmStatic
        fun isTouchInViewValue(event: MotionEvent, view: View): Boolean {
            // Compares the event's raw screen coordinates with the view's bounds on screen. For
            // example, a 50 x 40 view at (100, 200) covers x 100..149 and y 200..239, because the
            // right and bottom edges are excluded.
            val position = IntArray(2)
            view.getLocationOnScreen(position)
            return Rect(
                position[0], position[1],
                position[0] + view.width, position[1] + view.height
            ).contains(event.rawX.toInt(), event.rawY.toInt())
        }

        /**
         * Post adjust touch delegate
         */
        @JvmStatic
        fun expandTouchArea(target: View?, leftP: Int, topP: Int, rightP: Int, bottomP: Int) {
            target?.let {
                // The work is posted on the parent, so the TouchAreaExpander runs on a later turn
                // of the UI thread, not during this call. The padding values are passed to it
                // unchanged.
                val parent = it.parent as View
                parent.post(TouchAreaExpander(it, leftP, topP, rightP, bottomP))
            }
        }
    }


}
