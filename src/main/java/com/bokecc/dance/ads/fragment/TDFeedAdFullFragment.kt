/*
 * Shows a full-screen third-party feed ad whose settings arrive in the host activity's launch URI,
 * counts down until it may be closed, then asks the server for a reward. onViewCreated builds the
 * AdImageWrapper renderer and then calls parseIntent. When the URI carries a video model with
 * third-party params, parseIntent passes it to showAd, which waits for the loader callback before
 * bindAdView fills root_view and starts the countdown. At the end of the countdown the tv_time
 * label becomes a close button and requestReward runs. The closed flag is the shared state: the
 * countdown end, a failed load and every path that cannot show an ad set it, and isFinished
 * reports it to the host.
 */
package com.bokecc.dance.ads.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.ads.third.FeedAdLoader
import com.bokecc.dance.ads.view.AdImageWrapper
import com.bokecc.dance.ads.view.TDNativeAdContainer
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.AdLocalModel
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.live.helper.TimerHelper
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.AdDataInfo

class TDFeedAdFullFragment : BaseFragment() {

    companion object {
        var TAG = "TDFeedAdFullFragment"
            private set
    }

    /**
     * Built in onViewCreated, so it is null until then and the safe calls in showAd and bindAdView
     * reach no renderer.
     */
    private var adRenderer: AdImageWrapper? = null
    /**
     * True once the ad may be dismissed. The tap handler on tv_time finishes the host only when
     * this is set.
     */
    private var closed = false
    /**
     * Seconds taken from the close_time query parameter. It is null when the parameter is missing
     * or not an integer.
     */
    private var closeTime: Int? = null
    private var scene: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_feed_ad_full, container, false)

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val adViewConfig = AdImageWrapper.AdViewConfig()
        adViewConfig.isEnabled = false
        adViewConfig.placeholder = ""
        adRenderer = AdImageWrapper(hostActivity, adViewConfig)

        // Runs after adRenderer is assigned, because parseIntent may go straight into showAd,
        // which needs the renderer.
        parseIntent()
    }

    fun showAd(model: TDVideoModel){
        // On a successful load the ad view is bound. On failure the fragment is marked closed and
        // the host activity is finished.
        adRenderer?.bindThirdListener(model, object : FeedAdLoader.AdLoadListener {
            override fun <T> onLoaded(ad: T, adInfo: AdDataInfo?) {
                bindAdView(model)
            }

            override fun onFailed(adInfo: AdDataInfo?, error: AdDataInfo.ADError?) {
                Log.d(TAG, error?.errorMsg ?: "")
                closed = true
                hostActivity?.finish() }
        })
    }

    fun bindAdView(model: TDVideoModel){
        val ad = layoutInflater.inflate(R.layout.layout_feed_ad_full, null, false) as TDNativeAdContainer
        val view = adRenderer?.bindNativeAd(model, ad)
        requireView().findViewById<RelativeLayout>(R.id.root_view).addView(view)
        // bindNativeAd must return a view whose tag is an AdLocalModel, because this cast throws
        // otherwise.
        val adLocalModel = view?.tag as AdLocalModel
        // The icon and title ids come from the com.ixdatia.fitness R class, while the description
        // id comes from this app's R.
        val iv_icon = requireView().findViewById<RelativeLayout>(R.id.root_view).findViewById<View>(com.ixdatia.fitness.R.id.iv_icon) as ImageView
        val tv_title = requireView().findViewById<RelativeLayout>(R.id.root_view).findViewById<View>(com.ixdatia.fitness.R.id.tv_title) as TextView
        val tv_des = requireView().findViewById<RelativeLayout>(R.id.root_view).findViewById<View>(R.id.tv_des) as TextView
        ImageLoader.loadUrlFromContext(context, adLocalModel.icon).into(iv_icon)
        tv_des.text = adLocalModel.des
        tv_title.text = adLocalModel.title
        AppLogger.debug(TAG, "pic = " + adLocalModel.pic)

        // Tapping the timer label does nothing while the countdown runs and closes the host only
        // after closed is set.
        requireView().findViewById<TextView>(R.id.tv_time).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(closed){
                    hostActivity.finish()
                }
            }
        })
        startCloseCountdown()
    }

    fun startCloseCountdown(){
        // The label starts at the full time, e.g. "5秒" for closeTime 5, or "0秒" when closeTime is
        // null.
        requireView().findViewById<TextView>(R.id.tv_time).text = "${closeTime?:0}秒"
        requireView().findViewById<TextView>(R.id.tv_time)
            .setBackgroundResource(R.drawable.shape_solid_80000000_r100)
        // Ticks every 1000 ms. Registering the disposable lets clearDisposables stop the ticks
        // later.
        addDisposable(TimerHelper.startInterval(
            context,
            1000,
            object : TimerHelper.TickListener {
                override fun doNext(number: Long) {
                    // If closeTime is null the comparison is against -1, so the first tick closes
                    // at once. With closeTime 5 and ticks counting from 0, ticks 0 to 4 show 4
                    // down to 0 seconds and tick 5 closes.
                    if (number >= closeTime ?: -1) {
                        closed = true
                        requireView().findViewById<TextView>(R.id.tv_time).text = ""
                        requireView().findViewById<TextView>(R.id.tv_time)
                            .setBackgroundResource(R.color.transparent)
                        val drawable = resources.getDrawable(R.drawable.btn_close)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        requireView().findViewById<TextView>(R.id.tv_time)
                            .setCompoundDrawables(null, null, drawable, null)
                        // requestReward runs first, then clearDisposables stops the interval so
                        // this branch cannot fire again.
                        requestReward()
                        clearDisposables()
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_time)
                            .setBackgroundResource(R.drawable.shape_solid_80000000_r100)
                        requireView().findViewById<TextView>(R.id.tv_time).text =
                            "${(closeTime?.let { it - number - 1 } ?: 0)}秒"
                    }
                }
            },
        ))
    }

    private fun requestReward(){
        // Sends the scene from the launch URI. The response goes to RewardCallback.
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().rewardDetailAd(scene), RewardCallback())
    }

    fun isFinished(): Boolean{
        return closed
    }

    private fun parseIntent(){
        try {
            val activityScheme = hostActivity.intent.scheme
            val ixdatiaScheme = resources.getString(R.string.tangdouscheme)
            // Only a URI whose scheme equals the tangdouscheme string resource is read. Any other
            // scheme, or a missing URI, just marks the fragment closed.
            if (!TextUtils.isEmpty(activityScheme) && activityScheme == ixdatiaScheme) {
                val data = hostActivity.intent.data
                if (data != null) {
                    closeTime = data.getQueryParameter("close_time")?.toIntOrNull()
                    scene = data.getQueryParameter("scene")
                    val info = data.getQueryParameter("info")
                    // The info parameter holds a JSON-encoded TDVideoModel.
                    val videoModel = JsonHelper.getInstance().fromJson(info, TDVideoModel::class.java)
                    // The ad is shown only when third_params has at least one entry. A null model,
                    // ad or list counts as size 0 and only sets closed.
                    if(videoModel?.ad?.third_params?.size?:0 > 0){
                        showAd(videoModel)
                    } else {
                        closed = true
                    }
                } else {
                    closed = true
                }
            } else {
                closed = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            closed = true
            hostActivity?.finish()
        }
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Logs success and ignores failures, so a failed reward request changes nothing on screen.
     */
    class RewardCallback : SimpleResponseCallback<Any?>() {
        override fun onSuccess(data: Any?, rspInfo: ResponseCallback.ResponseInfo?) {
            AppLogger.debug(TAG, "奖励成功")
        }

        override fun onFailure(error: String?, rspCode: Int) {

        }
    }
}
