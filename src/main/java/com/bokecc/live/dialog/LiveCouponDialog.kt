/*
 * Shows a bottom-anchored dialog that lists live-room coupons from the activity-scoped
 * CommonLiveViewModel and lets the viewer claim them. onCreate inflates the layout and makes the
 * window full width with no dimming, then initView connects the RecyclerView to
 * viewModel.couponView and sets the click handlers. bindBanner looks up views in the content that
 * onCreate sets, so it relies on onCreate having run. It stores the model that the banner click
 * handler later reads. Each row is drawn by CouponVH, which styles claimed and unclaimed coupons
 * differently and sends taps on unclaimed ones to viewModel.takeCoupon.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.CouponModel
import com.ixdatia.datasdk.model.LiveCouponModel

class LiveCouponDialog(val activity: FragmentActivity, private val source: String) : Dialog(activity, R.style.dialog_bottom_in) {

    /**
     * The view model is taken from the activity, so the dialog shares the same instance and coupon
     * list with anything else that asks that activity for CommonLiveViewModel.
     */
    val viewModel by lazy { ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java) }
    /**
     * Assigned only in bindBanner, and only when the banner has a non-empty picture; the banner
     * click handler reads it.
     */
    private lateinit var mLiveCouponModel: LiveCouponModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_live_coupons, null)
        setContentView(view)
        val window = this.window
        window?.let {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // A dim amount of zero leaves the screen behind the dialog undimmed.
            lp.dimAmount = 0f
            it.attributes = lp
            it.setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            it.setGravity(Gravity.BOTTOM)
        }
        initView()
    }

    fun bindBanner(liveCouponModel: LiveCouponModel?){
        // Both the banner and its picture must be present; for example, a banner whose pic is ""
        // hides the image and leaves mLiveCouponModel unassigned.
        if (liveCouponModel?.banner != null && !liveCouponModel.banner?.pic.isNullOrEmpty()){
            this.mLiveCouponModel = liveCouponModel
            // The picture path goes through TextFormatUtils.addApiHost before it is loaded, and
            // the unclaimed-coupon background drawable is used as both the placeholder and the
            // error image.
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(liveCouponModel.banner?.pic))
                    .placeholder(R.drawable.icon_live_coupon_bg2)
                    .error(R.drawable.icon_live_coupon_bg2)
                    .into(findViewById<ImageView>(R.id.iv_ad))
            findViewById<ImageView>(R.id.iv_ad).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_ad).visibility = View.GONE
        }
    }

    private fun initView(){
        val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        // The cast holds because FragmentActivity is a LifecycleOwner, so ReactiveAdapter is tied
        // to the activity's lifecycle rather than the dialog's.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = ReactiveAdapter(CouponAdapter(viewModel.couponView), activity as LifecycleOwner)
        findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
            // A web view opens only when the banner has a non-empty url; otherwise the tap does
            // nothing.
            if (!mLiveCouponModel.banner?.url.isNullOrEmpty())
                IntentUtils.startWebViewWithParams(activity, mLiveCouponModel.banner?.url, null)
        }
        // Tapping the outer root area closes the dialog.
        findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener { dismiss() }
        // The inner container takes clicks with a listener that does nothing, so taps on the
        // content are not passed to rl_root and do not close the dialog.
        findViewById<LinearLayout>(R.id.rl_container).setOnClickListener(NoOpClickListener)
    }

    /**
     * Every view type uses the same row layout, so all coupons look alike apart from what CouponVH
     * binds.
     */
    inner class CouponAdapter(list : ObservableList<CouponModel>) : ReactiveAdapter2<CouponModel>(list) {
        override fun getLayoutRes(viewType: Int): Int {
            return R.layout.item_live_coupon
        }

        override fun onCreateVH(parent: ViewGroup, layoutRes: Int): UnbindableVH<CouponModel> {
            return CouponVH(parent, layoutRes)
        }

    }
    /**
     * Declared inner so that it can reach the dialog's activity and viewModel.
     */
    inner class CouponVH(parent: ViewGroup, layout : Int): UnbindableVH<CouponModel>(parent, layout) {
        override fun onBind(b: CouponModel) {
            bindCoupon(b)
        }

        protected fun bindCoupon(b: CouponModel) {
            // Only type "1" shows an amount with the 元 unit, for example a value of 10 shows as
            // "10" 元; any other type, including null, shows the discount with 折.
            if (b.preferential_type == "1"){
                itemView.findViewById<TextView>(R.id.tv_value).text = b.value.toString()
                itemView.findViewById<TextView>(R.id.tv_unit).text = "元"
                itemView.findViewById<TextView>(R.id.tv_type_name).text = "优惠券"
            } else {
                itemView.findViewById<TextView>(R.id.tv_value).text = b.discount.toString()
                itemView.findViewById<TextView>(R.id.tv_unit).text = "折"
                itemView.findViewById<TextView>(R.id.tv_type_name).text = "折扣券"
            }
            itemView.findViewById<TextView>(R.id.tv_type_condition).text = b.condition
            // Only a received value of 1 gets the grey claimed style; every other value gets the
            // claimable style.
            if (b.received == 1){// 已领取
                itemView.findViewById<RelativeLayout>(R.id.rl_root).background = activity.resources.getDrawable(R.drawable.icon_live_coupon_bg2)
                itemView.findViewById<TDTextView>(R.id.tv_status).text = "已领取"
                val color = activity.resources.getColor(R.color.transparent)
                itemView.findViewById<TDTextView>(R.id.tv_status).setSolidAndStrokeColor(color, color)
                itemView.findViewById<TextView>(R.id.tv_value).setTextColor(activity.resources.getColor(R.color.c_797979))
                itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(activity.resources.getColor(R.color.c_797979))
                itemView.findViewById<TextView>(R.id.tv_type_name).setTextColor(activity.resources.getColor(R.color.c_797979))
                itemView.findViewById<TextView>(R.id.tv_type_condition).setTextColor(activity.resources.getColor(R.color.c_797979))
                itemView.findViewById<TDTextView>(R.id.tv_status).setTextColor(activity.resources.getColor(R.color.c_797979))
            } else {
                itemView.findViewById<TDTextView>(R.id.tv_status).text = "立即领取"
                itemView.findViewById<RelativeLayout>(R.id.rl_root).background = activity.resources.getDrawable(R.drawable.icon_live_coupon_bg)
                val color = activity.resources.getColor(R.color.c_ffffff)
                itemView.findViewById<TDTextView>(R.id.tv_status).setSolidAndStrokeColor(color, color)
                itemView.findViewById<TextView>(R.id.tv_value).setTextColor(activity.resources.getColor(R.color.c_ffffff))
                itemView.findViewById<TextView>(R.id.tv_unit).setTextColor(activity.resources.getColor(R.color.c_ffffff))
                itemView.findViewById<TextView>(R.id.tv_type_name).setTextColor(activity.resources.getColor(R.color.c_ffe989))
                itemView.findViewById<TextView>(R.id.tv_type_condition).setTextColor(activity.resources.getColor(R.color.c_ffe989))
                itemView.findViewById<TDTextView>(R.id.tv_status).setTextColor(activity.resources.getColor(R.color.c_ff5322))
            }
            // The listener is set again on every bind so that it captures the current coupon and
            // position. A tap claims the coupon only when received is 0, so a coupon whose
            // received value is neither 0 nor 1 looks claimable but ignores taps.
            itemView.findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener {
                if (b.received == 0)
                    viewModel.takeCoupon(b, position)
            }
        }
    }

    /**
     * A single shared instance that consumes clicks and does nothing, used to keep taps inside the
     * container from reaching the root.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View) {}
    }

}
